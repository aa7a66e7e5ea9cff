/*
 * Hosts the lock screen preference fragment under a toolbar with a title and an up button; the
 * fragment is placed in the settings container each time the activity is created.
 */
package com.qualano.alessio.topwallpapers.lockscreen;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.background.haloinc.R;

public class LockscreenSettingsActivity extends AppCompatActivity {
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lockscreen_settings);

        toolbar = findViewById(com.background.haloinc.R.id.toolbar);
        TextView toolbarTextView = toolbar.findViewById(com.background.haloinc.R.id.toolbar_title);
        toolbarTextView.setText(getString(com.background.haloinc.R.string.lock_screen_settings));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Setup Pref Fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace instead of add leaves exactly one settings fragment in the container, even when
        // the activity is recreated.
        transaction.replace(com.background.haloinc.R.id.settings_container, new LockscreenSettingsFragment());
        transaction.commit();
    }
}
