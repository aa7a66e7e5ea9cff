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
 * Opened by MixedAdapter with the same SECTION / POSITION extras as DisplayGifPagerActivity.
 */
public class DisplayImagePagerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_image_pager);

        final Category section = Category.getCategory(getIntent().getIntExtra("com.qualano.alessio.blackwalls.SECTION", 0));
        // An unknown section ends the activity, as in DisplayGifPagerActivity.
        if (section == null) {
            finish();
            return;
        }

        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return section.getItemCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(DisplayImagePagerActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                container.addView(image);
                Glide.with(DisplayImagePagerActivity.this).load(WallpaperUtils.getImgurLargeUrl(section.getItemName(position))).into(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra("com.qualano.alessio.blackwalls.POSITION", 0));
    }
}
