package com.qualano.alessio.topwallpapers;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.background.haloinc.R;
import com.bumptech.glide.Glide;
import com.qualano.alessio.topwallpapers.urls.WallpaperUtils;

/**
 * Shows one still wallpaper, the favourite FavoritesAdapter passes as EXTRA_IMAGE_ID.
 */
public class DisplayImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_image);

        String imageId = getIntent().getStringExtra("EXTRA_IMAGE_ID");
        ImageView image = findViewById(R.id.imageView);
        Glide.with(this).load(WallpaperUtils.getImgurLargeUrl(imageId)).into(image);
    }
}
