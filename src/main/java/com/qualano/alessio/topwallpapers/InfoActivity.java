package com.qualano.alessio.topwallpapers;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.background.haloinc.R;
import com.qualano.alessio.topwallpapers.urls.WallpaperUtils;

public class InfoActivity extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        toolbar = findViewById(R.id.toolbar);
        // The title goes into a TextView inside the toolbar layout instead of the action bar's own
        // title.
        final TextView textToolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        textToolbarTitle.setText(getString(R.string.info_title));

        setSupportActionBar(toolbar);
        // getSupportActionBar returns this toolbar only because setSupportActionBar ran on the
        // line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.rate_us_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WallpaperUtils.rateApp(getApplicationContext());
            }
        });
        findViewById(R.id.copyright_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WallpaperUtils.openCopyright(getApplicationContext());
            }
        });
        findViewById(R.id.information_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row passes the activity itself as context, while the other rows pass the
                // application context.
                WallpaperUtils.openInfoSite(InfoActivity.this);
            }
        });
        findViewById(R.id.privacy_policy_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WallpaperUtils.openPrivacyPolicy(getApplicationContext());
            }
        });
    }
}
