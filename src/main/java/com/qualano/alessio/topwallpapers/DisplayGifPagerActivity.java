/*
 * Shows one category's animated wallpapers in a swipeable full-screen pager, where only the
 * current page plays its looping video through the static LoopPlayer. The activity keeps the
 * current index in sync with the pager and refreshes the key bar and favorite icon on every page
 * change. Each wallpaper action first passes a permission check, then downloads the clip at the
 * page's chosen playback speed. When the download finishes, the clip becomes either the home
 * wallpaper or the lock-screen animation run by LockScreenService. Pending actions survive the
 * asynchronous permission round-trip as a single character code, and interstitial and native ads
 * are shown along the way.
 */
package com.qualano.alessio.topwallpapers;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.background.haloinc.R;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.qualano.alessio.topwallpapers.urls.BaseActivity;
import com.qualano.alessio.topwallpapers.urls.FileUtils;
import com.qualano.alessio.topwallpapers.urls.WallpaperUtils;
import com.qualano.alessio.topwallpapers.lockscreen.FileDownloadTask;
import com.qualano.alessio.topwallpapers.lockscreen.LockScreenPrefs;
import com.qualano.alessio.topwallpapers.lockscreen.LockScreenService;
import com.qualano.alessio.topwallpapers.model.Category;
import com.qualano.alessio.topwallpapers.model.WallpaperItem;
import com.qualano.alessio.topwallpapers.ui.dialog.ConfirmDialogFragment;

import java.io.IOException;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Implements ConfirmDialogFragment.ConfirmDialogListener, so the applyHome, applyHomeLock and
 * applyLock overrides below are the entry points for the three wallpaper targets.
 */
public class DisplayGifPagerActivity extends BaseActivity implements ConfirmDialogFragment.ConfirmDialogListener {

    /**
     * Static, so the count carries over between instances of this activity until an interstitial
     * is actually shown.
     */
    private static int backPressCount = 0;

    /**
     * Category resolved from the launching intent; onCreate finishes the activity when it is null,
     * so every later method may assume it is set.
     */
    private Category section;
    /**
     * Index of the page the user is viewing, kept equal to the pager's current item by
     * setCurrentPosition.
     */
    private int position;
    /**
     * Static cursor into the category's native ads; it advances only when an ad was found at the
     * current index, so a missing ad is retried next time.
     */
    private static int nativeAdIndex = 0;

    /**
     * Public and static so GifPageFragment, a static nested class, can compare its own ARG_INDEX
     * with the current item to decide whether it owns playback.
     */
    public static ViewPager pager;
    private ImageView favoriteButton;
    private View speedUpButton;
    private View speedDownButton;
    private GifPagerAdapter adapter;
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    private View setAsButton;
    private View okSetView;
    private View loadingScreen;
    private UnifiedNativeAdView adView;
    private KeyManager keyManager;
    /**
     * Created in onCreate; receives progress and completion from the home-wallpaper download
     * started by downloadWallpaper and setAsWallpaperAndStopLockScreen.
     */
    private com.qualano.alessio.topwallpapers.download.WallpaperDownloadTask.DownloadListener downloadListener;
    /**
     * Assigned near the end of onCreate; receives progress and completion from the lock-screen
     * download started by startLockScreenGif.
     */
    private com.qualano.alessio.topwallpapers.lockscreen.FileDownloadTask.DownloadListener lockScreenListener;

    /**
     * Remembers which action asked for a permission: 'h' is home only, 'H' is home plus turning
     * off the lock screen, 'l' is lock screen. onRequestPermissionsResult replays 'h' and 'H'.
     */
    private char pendingAction;

    /**
     * Builds the confirmation dialog for spending keys on an item. The cost is the category's
     * getKeys() value, so every item in a section costs the same.
     */
    private AlertDialog buildKeysDialog(WallpaperItem item) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.dialog_use_keys, null);
        builder.setView(dialogView);

        // Chooses the plural title that embeds the count when more than one key is needed, so a
        // cost of 3 reads from use_some_keys with 3 filled in, and a cost of 1 uses use_a_key.
        int numKeysRequired = section.getKeys();
        //sets title text
        if (numKeysRequired > 1) {
            ((TextView) dialogView.findViewById(R.id.title)).setText(getString(com.background.haloinc.R.string.use_some_keys, section.getKeys()));
        } else {
            ((TextView) dialogView.findViewById(R.id.title)).setText(getString(com.background.haloinc.R.string.use_a_key));
        }

        //sets body text to description
        ((TextView) dialogView.findViewById(com.background.haloinc.R.id.body)).setText(getString(com.background.haloinc.R.string.dialog_use_key_body));

        final AlertDialog dialog = builder.create();

        //Set up confirm and cancel buttons
        View buttonSetAs = dialogView.findViewById(com.background.haloinc.R.id.confirm_buy_keys_button);

        // On confirm, spends the section's cost and calls lockItem for this item, then refreshes
        // the key bar so the button state matches the new key balance before the dialog closes.
        buttonSetAs.setOnClickListener(v -> {
            keyManager.spendKeys(section.getKeys());
            keyManager.lockItem(item);
            updateKeysBar();
            dialog.dismiss();
        });

        View buttonExit = dialogView.findViewById(com.background.haloinc.R.id.cancel_buy_keys);
        buttonExit.setOnClickListener(v -> dialog.dismiss());

        // A transparent window background leaves only the inflated layout visible instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }


    /**
     * One pager page that draws its clip onto a SurfaceView. Playback goes through the static
     * LoopPlayer, so at most the current page drives it, and speed is kept per page.
     */
    public static class GifPageFragment extends Fragment implements ContextAware, SurfaceHolder.Callback {

        /**
         * Holds the live surface between surfaceCreated and surfaceDestroyed, and is null
         * otherwise; attachContext passes whatever value it holds to LoopPlayer.play.
         */
        public Surface surface;
        private LoopPlayer.PlaybackListener playerListener;
        private String imagePath;
        private String imageId;

        private View loadingView;
        /**
         * Playback rate multiplier, starting at normal speed; it is passed to the download tasks
         * so the saved wallpaper keeps the chosen rate.
         */
        private float speed = 1f;

        /**
         * Releases the shared LoopPlayer.
         */
        public void stopPlayback() {
            LoopPlayer.release();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            ConstraintLayout layout = (ConstraintLayout) inflater.inflate(R.layout.fragment_gif_page, null);

            // The image id comes from the ARG_IMAGE_ID argument set by GifPagerAdapter.getItem,
            // and the playable URL is derived from it.
            imageId = getArguments().getString("ARG_IMAGE_ID");
            imagePath = WallpaperUtils.getVideoUrl(imageId);

            SurfaceView surfaceView = layout.findViewById(com.background.haloinc.R.id.surfaceView);
            surfaceView.getHolder().addCallback(this);

            loadingView = layout.findViewById(com.background.haloinc.R.id.loading_screen);

            final ProgressBar progressBar = layout.findViewById(com.background.haloinc.R.id.progress_bar);
            progressBar.setProgress(0);

            // Hides the page's loading overlay once the player is prepared and mirrors buffering
            // percent (0 to 100) on its progress bar.
            playerListener = new LoopPlayer.PlaybackListener() {
                @Override
                public void onPrepared() {
                    loadingView.setVisibility(View.GONE);
                }

                @Override
                public void onBuffering(int percent) {
                    progressBar.setProgress(percent);
                }
            };

            return layout;
        }

        @Override
        public void attachContext(Context c) {

            // Re-reads the arguments so the path is set even when this is called on a fragment
            // whose onCreateView has not run, as happens when the activity falls back to
            // adapter.getItem.
            imageId = getArguments().getString("ARG_IMAGE_ID");
            imagePath = WallpaperUtils.getVideoUrl(imageId);

            LoopPlayer.play(c, imagePath, surface, playerListener);

        }

        public float getSpeed() {
            return speed;
        }

        public String getImageId() {
            return imageId;
        }

        /**
         * Shows the current rate, then multiplies it by 0.9. For example, 1.00 becomes 0.90 and
         * then 0.81. The guard checks the rate before the cut, so the lowest rate reached is just
         * under 0.1. LoopPlayer.setSpeed is only called on API 23 and up.
         */
        public void slowDown() {

            if (speed > 0.1d) {
                Toast.makeText(getContext(), String.format("%.2f", speed) + " x", Toast.LENGTH_SHORT).show();
                speed *= 0.9d;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    LoopPlayer.setSpeed(speed);
                }
            } else {
                Toast.makeText(getContext(), "Can't get slower!", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Shows the current rate, then multiplies it by 1.1. For example, 1.00 becomes 1.10 and
         * then 1.21. Because the check happens before the increase, the rate can end up just above
         * 10.
         */
        public void speedUp() {

            if (speed < 10d) {
                Toast.makeText(getContext(), String.format("%.2f", speed) + " x", Toast.LENGTH_SHORT).show();
                speed *= 1.1d;
                LoopPlayer.setSpeed(speed);
            } else {
                Toast.makeText(getContext(), "Can't get faster!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Keeps the reference current when the surface changes size or format.
            surface = holder.getSurface();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surface = holder.getSurface();

            // Only the page at the pager's current index starts playback once its surface exists,
            // so neighbouring pages that the pager pre-creates stay silent.
            if (getArguments().getInt("ARG_INDEX") == pager.getCurrentItem()) {
                //Start video from the beginning
                LoopPlayer.play(getContext(), imagePath, surface, playerListener);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Cleared so a later attachContext does not pass a surface that has been torn down.
            surface = null;
        }

        @Override
        public void onPause() {
            super.onPause();
            // Releases the shared player only if this page is the visible one, so pausing an
            // off-screen neighbour does not stop the visible clip.
            if (getArguments().getInt("ARG_INDEX") == pager.getCurrentItem()) {
                stopPlayback();
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Shows the loading overlay again and restarts playback for the visible page, because
            // onPause released the player.
            if (getArguments().getInt("ARG_INDEX") == pager.getCurrentItem()) {
                loadingView.setVisibility(View.VISIBLE);
                attachContext(getContext());
            }
        }
    }

    /**
     * Pager adapter that creates one GifPageFragment per category item and keeps a map of live
     * fragments, so the activity can reach the fragment on screen.
     */
    public class GifPagerAdapter extends FragmentStatePagerAdapter {
        private final Category section;

        public GifPagerAdapter(FragmentManager fm, Category section) {
            super(fm);
            this.section = section;
        }

        @Override
        public int getCount() {
            return section.getItemCount();
        }

        /**
         * Live fragments keyed by pager position; it is filled in instantiateItem and emptied in
         * destroyItem, so it only holds pages the pager currently keeps.
         */
        SparseArray<GifPageFragment> fragments = new SparseArray<>();

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass either restores or creates the fragment; recording the returned
            // instance keeps the map pointing at the object the pager actually shows.
            GifPageFragment fragment = (GifPageFragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The entry is removed before the superclass destroys the fragment, so getFragment
            // never returns a page the pager has let go.
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {

            // Both the image path and the position are stored in the same Bundle. ARG_INDEX is
            // what the fragment compares with pager.getCurrentItem() to decide whether it owns
            // playback.
            Fragment fragment = new GifPageFragment();
            Bundle args = new Bundle();
            args.putString("ARG_IMAGE_ID", section.getItem(position).getPath());
            fragment.setArguments(args);
            args.putInt("ARG_INDEX", position);
            return fragment;
        }

        /**
         * Returns null for a position the pager has not instantiated or has already destroyed.
         */
        public GifPageFragment getFragment(int position) {
            return fragments.get(position);
        }

    }

    /**
     * Opens the confirm dialog for the given page; the dialog's choices arrive back through the
     * listener methods this activity implements.
     */
    private void showWallpaperActionDialog(GifPageFragment page) {
        FragmentManager fm = getSupportFragmentManager();
        ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
        confirmDialogFragment.setItem(page);
        confirmDialogFragment.show(fm, null);
    }

    /**
     * Single place to change the current index, so the key bar and favorite icon always describe
     * the page being shown.
     */
    private void setCurrentPosition(int position) {
        this.position = position;
        updateKeysBar();
        updateFavoriteIcon();
    }

    /**
     * Returns true when storage access is already granted, and the caller then proceeds at once.
     * It returns false while a request is in flight, and the result then arrives in
     * onRequestPermissionsResult under request code 32. If a rationale is due and the activity is
     * finishing, it returns true without showing the dialog.
     */
    private boolean checkStoragePermission() {
        Context con = getApplicationContext();
        if (ContextCompat.checkSelfPermission(con, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, READ_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(true);
                builder.setTitle(con.getString(com.background.haloinc.R.string.alert_request_permission_title));
                builder.setIcon(com.background.haloinc.R.drawable.ic_info_black_24dp);
                builder.setMessage(con.getString(com.background.haloinc.R.string.alert_request_setas_permission_body));
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onClick(DialogInterface dialog, int which) {
                        // Same code 32 as the direct request below, so both routes end in the same
                        // case of onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(DisplayGifPagerActivity.this, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, 32);
                    }
                });
                AlertDialog alertDialog = builder.create();

                if (isFinishing()) {
                    return true;
                }
                alertDialog.show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, 32);
            }
            return false;
        }
        return true;
    }

    /**
     * On API 25 and up, the lock-screen path needs the draw-over-other-apps permission. When it is
     * missing, the system settings screen opens, and onActivityResult resumes with request code
     * 3895. Older versions, or a permission already held, go straight to the download.
     */
    private void checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                /** if not construct intent to request permission */
                String packageName = getPackageName();
                // The package URI opens the overlay setting for this app only.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + packageName));
                /** request permission via start activity for result */
                startActivityForResult(intent, 3895);
            } else {
                startLockScreenGif();
            }
        } else {
            startLockScreenGif();
        }
    }

    /**
     * Combines immersive, fullscreen and hide-navigation flags so the clip fills the screen. The
     * layout flags let content extend under the system bars.
     */
    private void hideSystemUi() {

        // Get the root view of the activity layout
        View decorView = getWindow().getDecorView();

        // Hide the status and navigation bars in immersive fullscreen mode
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;

        decorView.setSystemUiVisibility(uiOptions);

    }

    /**
     * Pauses the inherited banner view, if one exists, before the superclass pause.
     */
    @Override
    protected void onPause() {
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
        super.onPause();
    }

    /**
     * Loads the banner on the container's message queue so it runs after the current layout pass.
     * It also reuses the interstitial held statically by MainActivity and binds each native-ad
     * asset view to its slot in the UnifiedNativeAdView.
     */
    private void setupAds() {

        adContainer = findViewById(com.background.haloinc.R.id.ad_view_container);
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd(com.background.haloinc.R.string.live_wallpaper_preview_pager_banner_id);
            }
        });

        interstitialAd = MainActivity.displayImageInterstitial;

        adView = findViewById(com.background.haloinc.R.id.ad_view);

        MediaView mediaView = adView.findViewById(com.background.haloinc.R.id.ad_media);
        mediaView.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
        adView.setMediaView(mediaView);

        adView.setHeadlineView(adView.findViewById(com.background.haloinc.R.id.ad_headline));
        adView.setBodyView(adView.findViewById(com.background.haloinc.R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(com.background.haloinc.R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(com.background.haloinc.R.id.ad_icon));
        adView.setPriceView(adView.findViewById(com.background.haloinc.R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(com.background.haloinc.R.id.ad_stars));
        adView.setStoreView(adView.findViewById(com.background.haloinc.R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(com.background.haloinc.R.id.ad_advertiser));

    }

    /**
     * Uses the application context so the key manager does not hold on to this activity.
     */
    private void initKeyManager() {
        keyManager = new KeyManager(getApplicationContext());
    }

    /**
     * Fills the native ad slot shown on the loading screen while a download runs. Nothing changes
     * if the category has no ad at the current index.
     */
    private void loadNativeAd() {
        com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd = section.getNativeAdAt(nativeAdIndex);
        if (nativeAd != null) {
            nativeAdIndex++;
            WallpaperUtils.populateNativeAdView(nativeAd, adView);
        }
    }

    /**
     * Starts the home-wallpaper download, then immediately turns off the lock-screen preference
     * and stops LockScreenService. Those two steps do not wait for the download to finish.
     */
    private void setAsWallpaperAndStopLockScreen() {
        loadingScreen.setVisibility(View.VISIBLE);
        loadNativeAd();
        // Uses the visible page's fragment so the download gets both that page's image id and its
        // current playback speed.
        GifPageFragment fragment = adapter.getFragment(pager.getCurrentItem());
        new com.qualano.alessio.topwallpapers.download.WallpaperDownloadTask(this, fragment.getSpeed(), downloadListener).execute(fragment.getImageId());

        //disable the lockscreen and stop its service
        LockScreenPrefs.setLockScreenEnabled(this, false);
        stopService(new Intent(this, LockScreenService.class));
    }

    /**
     * Home wallpaper only; completion is handled by downloadListener, which waits for the user to
     * tap the confirm view before applying.
     */
    private void downloadWallpaper() {
        loadingScreen.setVisibility(View.VISIBLE);
        loadNativeAd();
        GifPageFragment fragment = adapter.getFragment(pager.getCurrentItem());
        new com.qualano.alessio.topwallpapers.download.WallpaperDownloadTask(this, fragment.getSpeed(), downloadListener).execute(fragment.getImageId());
    }

    /**
     * Same download flow as downloadWallpaper, but uses FileDownloadTask with lockScreenListener,
     * which stores the result for LockScreenService.
     */
    private void startLockScreenGif() {
        loadingScreen.setVisibility(View.VISIBLE);
        loadNativeAd();
        GifPageFragment fragment = adapter.getFragment(pager.getCurrentItem());
        new com.qualano.alessio.topwallpapers.lockscreen.FileDownloadTask(this, fragment.getSpeed(), lockScreenListener).execute(fragment.getImageId());
    }

    /**
     * Reads the favorite state by item name at the current position, so it must run after position
     * changes; the favorite click handler calls it again after toggling.
     */
    private void updateFavoriteIcon() {
        //Set image to favoriteButton
        String item = section.getItemName(position);
        if (WallpaperUtils.isFavorite(this, item))
            favoriteButton.setImageResource(com.background.haloinc.R.drawable.full_heart);
        else
            favoriteButton.setImageResource(R.drawable.empty_heart);
    }

    /**
     * When keyManager.isUnlocked reports true for the current item, the normal button bar is
     * hidden and the key button shows the section's cost. Otherwise the button bar is shown and
     * the key button is hidden.
     */
    private void updateKeysBar() {
        WallpaperItem item = section.getItem(position);
        if (keyManager.isUnlocked(item)) {
            //Hide button bar
            findViewById(com.background.haloinc.R.id.button_bar).setVisibility(View.INVISIBLE);

            //Show keys button and set number of keys
            View watchVideoButton = findViewById(com.background.haloinc.R.id.watch_video_button);
            TextView numKeysText = findViewById(com.background.haloinc.R.id.num_keys);
            // Shows the section-wide cost, not a per-item value.
            numKeysText.setText("" + section.getKeys());
            watchVideoButton.setVisibility(View.VISIBLE);
            // With enough keys, the button opens the spend-confirmation dialog. Without enough, it
            // opens GetMoreKeysActivity, and onResume calls this method again on return so the
            // button reflects any new balance.
            if (keyManager.canAfford(section)) {
                //Show popup to confirm key use
                watchVideoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buildKeysDialog(item).show();
                    }
                });
            } else {
                //Open the screen to get more keys
                watchVideoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), GetMoreKeysActivity.class);
                        startActivity(intent);
                    }
                });
            }
        } else {
            //Show button bar
            findViewById(com.background.haloinc.R.id.button_bar).setVisibility(View.VISIBLE);
            findViewById(com.background.haloinc.R.id.watch_video_button).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets pendingAction before checking, so a granted permission can resume the same action
     * later.
     */
    @Override
    public void applyHome(GifPageFragment fragment) {
        pendingAction = 'h';
        if (checkStoragePermission()) {
            downloadWallpaper();
        }
    }

    /**
     * Code 'H' makes onRequestPermissionsResult resume with setAsWallpaperAndStopLockScreen after
     * the storage grant.
     */
    @Override
    public void applyHomeLock(GifPageFragment fragment) {
        pendingAction = 'H';
        if (checkStoragePermission()) {
            setAsWallpaperAndStopLockScreen();
        }
    }

    /**
     * The lock-screen path needs the overlay permission rather than storage, so it goes through
     * checkOverlayPermission.
     */
    @Override
    public void applyLock(GifPageFragment fragment) {
        pendingAction = 'l';
        checkOverlayPermission();
    }

    /**
     * Handles returns from other screens. Code 553 runs the preview-to-wallpaper file copy and
     * then shows the ad, while code 3895 is the overlay settings screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 553 && resultCode == RESULT_OK) {
            try {
                // Copies the preview video to the wallpaper's video, then shows the interstitial
                // if one is loaded. A failed copy is only logged, and then no ad is shown.
                WallpaperUtils.copyFile(FileUtils.getVideoFile(getApplicationContext(), true), FileUtils.getVideoFile(getApplicationContext(), false));
                //Show ad after download
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 3895 && Settings.canDrawOverlays(getApplicationContext())) {
            // The settings screen gives no useful result code, so the permission is checked again
            // directly and the download starts only if it is now held.
            startLockScreenGif();
        }
    }

    /**
     * Code 32 resumes the storage-gated action recorded in pendingAction. Code 5891 re-enters the
     * overlay check when granted. An empty result array counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 32: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, do the pending task
                    switch (pendingAction) {
                        // Only 'h' and 'H' are handled; 'l' never waits on storage permission, so
                        // it has no case here.
                        case 'h':
                            downloadWallpaper();
                            break;
                        case 'H':
                            setAsWallpaperAndStopLockScreen();
                            break;
                    }
                }
                break;
            }
            case 5891: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkOverlayPermission();
                }
                return;
            }
        }
    }

    /**
     * Every third back press shows the interstitial if one is loaded and resets the count. If no
     * ad is loaded, the count keeps growing and the next press tries again.
     */
    @Override
    public void onBackPressed() {
        backPressCount++;
        //Show interstitial ad after back is pressed 3 times.
        if (backPressCount > 2 && interstitialAd.isLoaded()) {
            interstitialAd.show();
            backPressCount = 0;
        }
        super.onBackPressed();
        finish();
        overridePendingTransition(com.background.haloinc.R.anim.nothing, com.background.haloinc.R.anim.slide_bottom_out);
    }

    /**
     * Setup order matters: the key manager must exist before updateKeysBar, the section must be
     * resolved before the adapter, and favoriteButton must be found before updateFavoriteIcon.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_display_gif_pager);

        // Must run before updateKeysBar below, which queries the key manager.
        initKeyManager();
        setupAds();
        setAsButton = findViewById(com.background.haloinc.R.id.set_as_btn);
        okSetView = findViewById(com.background.haloinc.R.id.ok_set);
        loadingScreen = findViewById(com.background.haloinc.R.id.loading_screen);
        View text = findViewById(com.background.haloinc.R.id.loading_text);
        final ProgressBar bar = findViewById(com.background.haloinc.R.id.progress_bar);
        bar.setProgress(0);
        // Kept so inner listeners can pass the activity where an inner class's own this would not
        // work.
        final DisplayGifPagerActivity thisActivity = this;

        // Moves the shared loading screen from progress to a confirm view. The wallpaper is
        // applied only when the user taps it, which also resets the loading views for the next
        // download.
        downloadListener = new com.qualano.alessio.topwallpapers.download.WallpaperDownloadTask.DownloadListener() {

            @Override
            public void onProgress(Integer percent) {
                bar.setProgress(percent);
            }

            @Override
            public void onComplete(String filePath, float speed) {
                okSetView.setVisibility(View.VISIBLE);
                bar.setVisibility(View.GONE);
                text.setVisibility(View.GONE);

                okSetView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        okSetView.setVisibility(View.GONE);
                        bar.setVisibility(View.VISIBLE);
                        text.setVisibility(View.VISIBLE);
                        loadingScreen.setVisibility(View.GONE);
                        // The speed reported by the download task, which is the page speed
                        // captured when the download started, is applied together with the saved
                        // file.
                        WallpaperUtils.setGifWallpaper(thisActivity, filePath, speed);
                    }
                });

            }
        };

        // Looks up the fragment at tap time, so the dialog acts on whichever page is visible then.
        setAsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GifPageFragment item = adapter.getFragment(pager.getCurrentItem());
                showWallpaperActionDialog(item);
            }
        });

        Intent intent = getIntent();
        // A missing extra defaults to 0 for both the section and the position.
        int section_int = intent.getIntExtra("com.qualano.alessio.blackwalls.SECTION", 0);

        section = Category.getCategory(section_int);
        // An unknown section id ends the activity before any view depends on it.
        if (section == null) {
            finish();
            return;
        }

        position = intent.getIntExtra("com.qualano.alessio.blackwalls.POSITION", 0);
        // Called before the pager exists because it only reads section, position and the key
        // manager.
        updateKeysBar();

        adapter = new GifPagerAdapter(getSupportFragmentManager(), section);
        pager = findViewById(com.background.haloinc.R.id.pager);
        pager.setAdapter(adapter);
        // Jumps to the page that was tapped in the launching screen.
        pager.setCurrentItem(position);

        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {

                // Keeps position and the per-page UI in sync before playback moves to the new
                // page.
                setCurrentPosition(pos);

                // If the pager has not yet instantiated the selected page, a fresh fragment from
                // getItem is used so attachContext can still start playback for it.
                ContextAware pageFrag = adapter.getFragment(pos);
                if (pageFrag == null) {
                    pageFrag = (ContextAware) adapter.getItem(pos);
                }

                pageFrag.attachContext(getApplicationContext());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };

        pager.addOnPageChangeListener(listener);

        // The speed buttons always act on the fragment of the current page, so each page keeps its
        // own rate.
        speedUpButton = findViewById(com.background.haloinc.R.id.speed_up);
        speedDownButton = findViewById(com.background.haloinc.R.id.speed_down);

        favoriteButton = findViewById(com.background.haloinc.R.id.add_favorites_btn);

        speedUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.getFragment(pager.getCurrentItem()).speedUp();
            }
        });

        speedDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.getFragment(pager.getCurrentItem()).slowDown();
            }
        });

        // Called after favoriteButton is found; calling it earlier would leave the button unset.
        updateFavoriteIcon();


        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the name at click time from position, so the toggle applies to the page
                // currently shown.
                final String item = section.getItemName(position);
                if (WallpaperUtils.isFavorite(thisActivity, item)) {
                    WallpaperUtils.removeFavorite(thisActivity, item);
                } else {
                    WallpaperUtils.addFavorite(thisActivity, item);
                }
                updateFavoriteIcon();
            }
        });

        // Deferred until after the pager's first layout, when the current page's fragment is most
        // likely instantiated; it starts playback for the page opened from the intent.
        pager.post(new Runnable() {
            @Override
            public void run() {

                int currentPosition = pager.getCurrentItem();

                GifPageFragment current = adapter.getFragment(currentPosition);
                if (current == null) {
                    current = (GifPageFragment) adapter.getItem(currentPosition);
                }
                current.attachContext(getApplicationContext());
            }
        });

        findViewById(com.background.haloinc.R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Like downloadListener, but confirming saves the clip for the lock screen and starts the
        // service instead of setting the home wallpaper.
        lockScreenListener = new FileDownloadTask.DownloadListener() {

            public void showInterstitialIfLoaded() {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onProgress(Integer percent) {
                bar.setProgress(percent);
            }

            @Override
            public void onComplete(String filePath, float speed) {
                okSetView.setVisibility(View.VISIBLE);
                bar.setVisibility(View.GONE);
                text.setVisibility(View.GONE);

                okSetView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        okSetView.setVisibility(View.GONE);
                        bar.setVisibility(View.VISIBLE);
                        text.setVisibility(View.VISIBLE);
                        loadingScreen.setVisibility(View.GONE);
                        // LockScreenService reads GIF_ID and GIF_SPEED from this preference file,
                        // so the keys and file name must match on both sides.
                        SharedPreferences prefs = getSharedPreferences("WALLOOP_WALLPAPERS_PREFS", MODE_PRIVATE);
                        prefs.edit().putString("GIF_ID", filePath).putFloat("GIF_SPEED", speed).apply();
                        // On Android 8.0 and up, a background-started service must be launched as
                        // a foreground service.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(new Intent(getApplicationContext(), LockScreenService.class));
                        } else {
                            startService(new Intent(getApplicationContext(), LockScreenService.class));
                        }
                        // The preference is enabled only after the service start, which mirrors
                        // setAsWallpaperAndStopLockScreen turning both off.
                        LockScreenPrefs.setLockScreenEnabled(getApplicationContext(), true);
                        showInterstitialIfLoaded();
                    }
                });

            }
        };



    }

    /**
     * Refreshes the key bar on return, for example from GetMoreKeysActivity with a new key
     * balance, and resumes the inherited banner.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateKeysBar();
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
    }

    /**
     * Reapplies the immersive flags whenever the window regains focus, for example after a dialog
     * closes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUi();
        }
    }
}
