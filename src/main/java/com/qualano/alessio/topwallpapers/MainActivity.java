/*
 * Hosts the app's start screen: a single-column list of wallpaper categories, with banner,
 * interstitial and native ads, a lock-screen service start and in-app purchase checks. onCreate
 * sets up ads and the list, then either starts the category load through showErrorDialog when
 * Category holds none, or schedules the splash interstitial on first launch. A picked GIF moves
 * through three request codes: 422 delivers its Uri, 513 answers the storage permission request,
 * and 582 returns from the live-wallpaper chooser, where the staged file is copied and a toast and
 * interstitial follow. The static firstLaunch flag keeps the splash from repeating while the
 * process lives.
 */
package com.qualano.alessio.topwallpapers;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.background.haloinc.R;
import com.display.halo3d.AppInitializer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.qualano.alessio.topwallpapers.billing.BillingHelper;
import com.qualano.alessio.topwallpapers.urls.BaseToolbarActivity;
import com.qualano.alessio.topwallpapers.urls.FileUtils;
import com.qualano.alessio.topwallpapers.urls.WallpaperUtils;
import com.qualano.alessio.topwallpapers.model.Category;
import com.qualano.alessio.topwallpapers.lockscreen.LockScreenPrefs;
import com.qualano.alessio.topwallpapers.lockscreen.LockScreenService;
import com.qualano.alessio.topwallpapers.service.GIFWallpaperService;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MainActivity extends BaseToolbarActivity {

    /**
     * Public and static, so both interstitials are reachable outside this activity; each is
     * reloaded from its own onAdClosed listener because a shown interstitial ad cannot be shown a
     * second time.
     */
    public static InterstitialAd displayImageInterstitial;
    public static InterstitialAd splashInterstitial;
    /**
     * Static, so it outlives recreation of this activity within the same process; it starts true
     * and is set false by the first delayed splash runnable, after which onCreate hides the
     * loading view at once.
     */
    private static boolean firstLaunch = true;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private WallpaperAdapter wallpaperAdapter;
    private View loadingView;
    /**
     * Kept between onActivityResult and onRequestPermissionsResult so the GIF can still be applied
     * after the user grants storage access.
     */
    private Uri selectedUri;
    private BillingHelper billingManager;
    private AdLoader nativeAd;

    /**
     * Stages the chosen GIF in the file from FileUtils.getVideoFile(context, true), resets the
     * stored playback speed to 1 and opens the system live-wallpaper preview for
     * GIFWallpaperService; the result comes back to onActivityResult with code 582.
     */
    private void setGifWallpaper(Uri uri) {
        Context context = getApplicationContext();
        File file = FileUtils.getVideoFile(context, true);
        try {
            WallpaperUtils.copyUriToFile(uri, file, getApplicationContext());
        } catch (IOException e) {
            e.printStackTrace();
        }

        getApplicationContext()
                .getSharedPreferences("WALLOOP_WALLPAPERS_PREFS", Context.MODE_PRIVATE)
                .edit()
                .putFloat("GIF_SPEED", 1f)
                .apply();

        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(getApplicationContext(), GIFWallpaperService.class));
        startActivityForResult(intent, 582);

    }

    /**
     * Returns true only when write access is already granted. Otherwise it starts an asynchronous
     * request, either straight away or after a rationale dialog, and returns false; the answer
     * arrives in onRequestPermissionsResult under code 513.
     */
    private boolean hasStoragePermission() {
        Context context = getApplicationContext();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Shown when the system asks for a rationale; only its Yes button issues the
                // request, so cancelling the dialog leaves the permission unrequested.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(true);
                builder.setTitle(context.getString(R.string.alert_request_permission_title));
                builder.setIcon(R.drawable.ic_info_black_24dp);
                builder.setMessage(context.getString(R.string.alert_request_gallery_permission_body));
                builder.setPositiveButton(
                        android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(
                                        MainActivity.this,
                                        new String[]{
                                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        },
                                        513);
                            }
                        });

                AlertDialog alert11 = builder.create();
                alert11.show();
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        },
                        513);
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Initializes both ad SDKs, then creates and preloads the banner and both interstitials; it
     * has to run before any code calls show on the static interstitials, which are null until
     * here.
     */
    private void initAds() {

        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));

        final SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(getString(R.string.mopub_video_reward_id))
                .build();
        MoPub.initializeSdk(this, sdkConfiguration, null);

        adContainer = findViewById(R.id.ad_view_container);
        // Posting defers the banner load to the container's message queue, so it runs after the
        // current layout pass instead of inside onCreate.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd(R.string.grid_categories_banner_id);
            }
        });

        splashInterstitial = new InterstitialAd(this);
        splashInterstitial.setAdUnitId(getResources().getString(R.string.admob_splash_screen_interstitial_id));
        splashInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // Closing the splash ad also removes the loading cover, which the delayed
                // runnables leave in place whenever they show an ad.
                if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.setVisibility(View.GONE);
                }

                // Preloads the next splash ad; after a show, isLoaded stays false until a new load
                // completes.
                splashInterstitial.loadAd(new AdRequest.Builder()
                        .build());
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }
        });
        splashInterstitial.loadAd(new AdRequest.Builder()
                .build());

        displayImageInterstitial = new InterstitialAd(this);
        displayImageInterstitial.setAdUnitId(getResources().getString(R.string.display_image_interstitial_id));
        displayImageInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // Reloaded so onActivityResult has a fresh ad ready the next time a wallpaper is
                // set.
                displayImageInterstitial.loadAd(new AdRequest.Builder()
                        .build());
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }
        });

        displayImageInterstitial.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Starts the category load: the dialog builder is handed to Category.loadCategories instead of
     * being shown here, its OK button calls this method again to retry with a new builder, and
     * Quit finishes the activity.
     */
    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.error_title));
        builder.setMessage(getString(R.string.alert_error_download_body));
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showErrorDialog();
            }
        });

        builder.setNegativeButton(getString(R.string.quit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });


        Category.loadCategories(getApplicationContext(), builder, new Category.CategoryListener() {
            @Override
            public void onFinished() {
                // Both the adapter and the base class receive the fresh category list before the
                // splash logic runs.
                wallpaperAdapter.setItems(Category.getCategories());
                MainActivity.this.updateCategories(Category.getCategories());

                // Same two-second delay as in onCreate; a loaded splash ad appears only on first
                // launch, and the loading cover is hidden here only when no splash ad is ready.
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {

                                if (splashInterstitial.isLoaded()) {
                                    if (firstLaunch) {
                                        splashInterstitial.show();
                                    }
                                } else {
                                    loadingView.setVisibility(View.GONE);
                                }

                                // Cleared whether or not an ad was shown, so later recreations
                                // skip the splash.
                                firstLaunch = false;
                            }
                        },
                        2000);
            }

            @Override
            public void onProgress(Integer percentage) {

            }
        });
    }

    /**
     * Requests up to five native ads in one call; each ad that arrives is passed on to
     * Category.addNativeAd.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_native_advanced_id));

        builder.forUnifiedNativeAd(new com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(com.google.android.gms.ads.formats.UnifiedNativeAd ad) {
                Category.addNativeAd(ad);
            }
        });

        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Only logged; no new request is made here.
                Log.e("MainActivity", "The previous native ad failed to load. Attempting to load another.");
            }
        };

        builder.withAdListener(adListener);

        nativeAd = builder.build();
        nativeAd.loadAds(new AdRequest.Builder().build(), 5);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 422 carries the picked content Uri; the GIF is applied now only if storage access
        // is already granted, otherwise onRequestPermissionsResult finishes the job with
        // selectedUri.
        if (requestCode == 422 && data != null) {
            selectedUri = data.getData();
            if (selectedUri != null && hasStoragePermission()) {
                setGifWallpaper(selectedUri);
            }
        } else if (requestCode == 582 && resultCode == RESULT_OK) {
            // On a confirmed live wallpaper, the staged file (flag true) is copied to the file
            // FileUtils returns for flag false, then the user sees a toast and the image
            // interstitial.
            try {
                WallpaperUtils.copyFile(
                        FileUtils.getVideoFile(getApplicationContext(), true),
                        FileUtils.getVideoFile(getApplicationContext(), false));
                Toast.makeText(getApplicationContext(), getString(R.string.live_wallpaper_has_been_set), Toast.LENGTH_SHORT).show();
                displayImageInterstitial.show();
            } catch (IOException e) {
                // A failed copy skips both the toast and the ad.
                e.printStackTrace();
            }
        } else {
            // Any other request code, or 422 without data, goes to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set and AppInitializer runs before super.onCreate, so the views from
        // activity_main already exist when the base class's onCreate runs.
        setContentView(R.layout.activity_main);
        AppInitializer.initialize(this);
        super.onCreate(savedInstanceState);

        // Must precede the splash logic below, which reads splashInterstitial.
        initAds();

        Context context = getApplicationContext();
        if (LockScreenPrefs.isLockScreenEnabled(context)) {

            // Android 8.0 and later restrict starting background services, so
            // startForegroundService is used there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, LockScreenService.class));
            } else {
                context.startService(new Intent(context, LockScreenService.class));
            }
        }

        // When Category reports stale ads, the old native ads are dropped and a fresh batch is
        // requested.
        if (Category.shouldRefreshAds()) {
            Category.clearNativeAds();
            loadNativeAd();
        }

        loadingView = findViewById(R.id.loading_screen);
        // On a recreated activity the loading cover is removed at once, since the splash has
        // already run.
        if (!firstLaunch) {
            loadingView.setVisibility(View.GONE);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitle(toolbar, getString(R.string.app_name).toUpperCase());
        setupNavigation();

        recyclerView = findViewById(R.id.recyclerView);

        // A span count of 1 gives a single-column list.
        layoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(layoutManager);

        wallpaperAdapter = new WallpaperAdapter(this, Category.getCategories());
        recyclerView.setAdapter(wallpaperAdapter);

        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics.getInstance(this);


        // With no categories, showErrorDialog starts loading them and handles the splash on
        // completion; otherwise the splash timing runs only on first launch.
        if (Category.getCategories().isEmpty()) {
            showErrorDialog();
        } else if (firstLaunch) {
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {

                            // Unlike the onFinished path, this shows a loaded splash ad without
                            // rechecking firstLaunch, since the enclosing branch already required
                            // it.
                            if (splashInterstitial.isLoaded()) {
                                splashInterstitial.show();
                            } else {
                                loadingView.setVisibility(View.GONE);
                            }

                            firstLaunch = false;
                        }
                    },
                    2000);
        }

        // Subscribes this device to the "walloop" messaging topic on every creation of the
        // activity.
        com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("walloop");

        // Purchase results are routed to PurchaseListener; the helper is released in onDestroy.
        billingManager = new BillingHelper(this, new PurchaseListener());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);


        // Assigned on each menu inflation, before delegating to super; it opens
        // GetMoreKeysActivity.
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
    protected void onDestroy() {
        // The null check covers a destroy that happens before onCreate reached the billing setup.
        if (billingManager != null) {
            billingManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.action_favorites:

                startActivity(new Intent(this, FavoritesActivity.class));

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onPause() {
        // The banner pauses with the activity and is resumed in onResume.
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 513:
                // Reapplies the GIF saved in selectedUri once the first requested permission is
                // granted; a denial or an empty result leaves it unapplied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setGifWallpaper(selectedUri);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Response code 0 is the billing library's OK code; purchases are re-queried on each
        // resume so an unlock is picked up when the user returns.
        if (billingManager != null && billingManager.getBillingClientResponseCode() == 0) {
            billingManager.queryPurchases();
        }

        if (bannerAdView != null) {
            bannerAdView.resume();
        }
    }

    /**
     * Only onPurchasesUpdated acts; the constructor and the connection and completion callbacks
     * are left empty.
     */
    private class PurchaseListener implements BillingHelper.BillingListener {

        public PurchaseListener() {

        }

        @Override
        public void onBillingConnected() {

        }

        @Override
        public void onPurchaseCompleted(String purchaseProduct, int errorCode) {

        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // Each owned SKU is checked: "unlock_all" calls FileUtils.unlockAll, repeated updates
            // call it again, and any other SKU is ignored.
            for (Purchase purchase : purchases) {
                String product = purchase.getSku();
                switch (product) {
                    case "unlock_all":
                        FileUtils.unlockAll();
                        break;
                }

            }
        }
    }
}
