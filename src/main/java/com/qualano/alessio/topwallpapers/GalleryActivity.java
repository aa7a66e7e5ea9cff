/*
 * Shows one category's wallpapers in a three-column grid, with a banner ad in ad_view_container.
 * The category index comes from an intent extra and defaults to 0. An index with no category
 * closes the activity right away. The menu can reshuffle the grid or open the favorites screen.
 * Each resume refreshes the category and redraws the adapter, and the banner is paused and resumed
 * along with the activity.
 */
package com.qualano.alessio.topwallpapers;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.background.haloinc.R;
import com.qualano.alessio.topwallpapers.urls.BaseToolbarActivity;
import com.qualano.alessio.topwallpapers.model.Category;

public class GalleryActivity extends BaseToolbarActivity {

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private Category category;
    private MixedAdapter adapter;
    private int categoryIndex;

    /**
     * Posting to the container defers the ad request until the view has been attached and its
     * current layout pass has run.
     */
    private void setupAdBanner() {
        adContainer = findViewById(R.id.ad_view_container);
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd(R.string.grid_images_banner_id);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back navigates up to the parent activity in this task instead of just popping the back
        // stack.
        NavUtils.navigateUpFromSameTask(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_gallery);

        super.onCreate(savedInstanceState);
        setupAdBanner();
        categoryIndex = getIntent().getIntExtra("com.example.app.CAT_INDEX", 0);
        category = Category.getCategory(categoryIndex);
        // The activity returns before any views are set up, so later code can rely on category
        // being non-null.
        if (category == null) {
            finish();
            return;
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitle(toolbar, category.getName());
        initActionBar();

        refreshCategory(categoryIndex);
        setTitle(category.getName());
        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new GridLayoutManager(this.getApplicationContext(),3);
        // Wallpaper positions take one of the three columns. Every other position spans all three
        // and fills a whole row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (Category.isWallpaperPosition(position))
                    return 1;
                return 3;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MixedAdapter(category, this, keysManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_gallery, menu);
        // The listener is assigned before super.onCreateOptionsMenu runs, so the base class
        // already has it when that method executes.
        getMoreKeysClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), GetMoreKeysActivity.class);
                startActivity(intent);
            }
        };
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The base toolbar activity gets the first chance to handle the item. Only unhandled ids
        // reach the switch.
        if(super.onOptionsItemSelected(item)){
            return true;
        }
        int id = item.getItemId();
        switch (id) {
            case R.id.action_random:
                adapter.refresh();
                return true;
            case R.id.action_favorites:
                Intent intent = new Intent(this, FavoritesActivity.class);
                startActivity(intent);
                return true;
        }
        // Returning false marks any other item as not handled here.
        return false;
    }

    @Override
    protected void onPause() {
        // bannerAdView may still be null because the banner is loaded later, through a posted task.
        if (bannerAdView != null) bannerAdView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the category each time the activity resumes and redraws the grid, so changes
        // made on other screens show up.
        refreshCategory(categoryIndex);
        adapter.notifyDataSetChanged();
        if(bannerAdView != null) bannerAdView.resume();
    }
}
