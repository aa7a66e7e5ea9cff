/*
 * Pages through the still wallpapers of one Category, chosen by the SECTION extra, starting at the
 * POSITION extra. The adapter builds one center-cropped ImageView per page and loads its image
 * with Glide from the item name. A heart button toggles the current page's favourite through
 * WallpaperUtils. updateFavoriteIcon() redraws the heart on creation, on each page change and
 * after each tap, and it needs section, pager and favoriteButton to be set first.
 */
package com.qualano.alessio.topwallpapers;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.background.haloinc.R;
import com.bumptech.glide.Glide;
import com.qualano.alessio.topwallpapers.model.Category;
import com.qualano.alessio.topwallpapers.urls.WallpaperUtils;

/**
 * Shows the still wallpapers of one category in a pager, starting at the one that was tapped.
 * Opened by MixedAdapter with the same SECTION / POSITION extras as DisplayGifPagerActivity. The
 * favourite heart, as DisplayGifPagerActivity's, is for the page shown.
 */
public class DisplayImagePagerActivity extends AppCompatActivity {
    private Category section;
    private ViewPager pager;
    private ImageView favoriteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_image_pager);

        // A missing extra gives section 0.
        section = Category.getCategory(getIntent().getIntExtra("com.qualano.alessio.blackwalls.SECTION", 0));
        // An unknown section ends the activity, as in DisplayGifPagerActivity.
        if (section == null) {
            finish();
            return;
        }

        pager = findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The page count is the category's item count, so every position passed to
                // getItemName runs from 0 to count minus one.
                return section.getItemCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so a page matches only
                // its own view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(DisplayImagePagerActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                container.addView(image);
                Glide.with(DisplayImagePagerActivity.this).load(WallpaperUtils.getImgurUrl(section.getItemName(position))).into(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // ViewPager destroys pages beyond its offscreen limit; removing the view here
                // keeps the container from holding them.
                container.removeView((View) object);
            }
        });
        // The adapter must be set before this call. ViewPager clamps a position past the end to
        // the last page.
        pager.setCurrentItem(getIntent().getIntExtra("com.qualano.alessio.blackwalls.POSITION", 0));

        favoriteButton = findViewById(R.id.add_favorites_btn);
        // The page change listener is added after setCurrentItem, so no onPageSelected fires for
        // the first page and this explicit call sets its heart.
        updateFavoriteIcon();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateFavoriteIcon();
            }
        });
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is taken from the page shown at the moment of the tap.
                String item = section.getItemName(pager.getCurrentItem());
                if (WallpaperUtils.isFavorite(DisplayImagePagerActivity.this, item)) {
                    WallpaperUtils.removeFavorite(DisplayImagePagerActivity.this, item);
                } else {
                    WallpaperUtils.addFavorite(DisplayImagePagerActivity.this, item);
                }
                updateFavoriteIcon();
            }
        });
    }

    private void updateFavoriteIcon() {
        if (WallpaperUtils.isFavorite(this, section.getItemName(pager.getCurrentItem())))
            favoriteButton.setImageResource(R.drawable.full_heart);
        else
            favoriteButton.setImageResource(R.drawable.empty_heart);
    }
}
