/*
 * Shows a single still wallpaper, loaded by Glide from the URL WallpaperUtils builds for the id in
 * the EXTRA_IMAGE_ID extra. A heart button toggles that id in WallpaperUtils' favourites. The
 * heart's drawable is set from the stored favourite state when the activity is created and again
 * after each tap, so it always matches what is stored.
 */
package com.qualano.alessio.topwallpapers;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.background.haloinc.R;
import com.bumptech.glide.Glide;
import com.qualano.alessio.topwallpapers.urls.WallpaperUtils;

/**
 * Shows one still wallpaper, the favourite FavoritesAdapter passes as EXTRA_IMAGE_ID, with the
 * favourite heart of DisplayGifActivity.
 */
public class DisplayImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_image);

        final String imageId = getIntent().getStringExtra("EXTRA_IMAGE_ID");
        ImageView image = findViewById(R.id.imageView);
        Glide.with(this).load(WallpaperUtils.getImgurUrl(imageId)).into(image);

        final ImageView favoriteButton = findViewById(R.id.add_favorites_btn);
        favoriteButton.setImageResource(WallpaperUtils.isFavorite(this, imageId) ? R.drawable.full_heart : R.drawable.empty_heart);
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read again at each tap rather than kept in a field, so a change
                // made in another screen is respected.
                if (WallpaperUtils.isFavorite(DisplayImageActivity.this, imageId)) {
                    WallpaperUtils.removeFavorite(DisplayImageActivity.this, imageId);
                    favoriteButton.setImageResource(R.drawable.empty_heart);
                } else {
                    WallpaperUtils.addFavorite(DisplayImageActivity.this, imageId);
                    favoriteButton.setImageResource(R.drawable.full_heart);
                }
            }
        });
    }
}
