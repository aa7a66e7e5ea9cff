/*
 * Robolectric tests that drive the app's screens and its live wallpaper engine through each way of
 * setting an animated wallpaper. Each test builds an activity against a content server started
 * from stubs/content, taps through the flow and checks requests, files, prefs and toasts. The
 * helpers share the `activity` field: mainTiles and pagerSet replace it, while click and
 * okAfterDownload act on whatever it holds, so one of the builders must run first. await polls
 * while draining the main looper so downloads and posted callbacks can finish. chooserSets holds
 * the checks every chooser-based flow shares, including that the final file appears only on
 * RESULT_OK.
 */
package com.qualano.alessio.topwallpapers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.background.haloinc.R;
import com.google.android.gms.ads.AdListener;
import com.qualano.alessio.topwallpapers.lockscreen.LockScreenPrefs;
import com.qualano.alessio.topwallpapers.lockscreen.LockScreenService;
import com.qualano.alessio.topwallpapers.service.GIFWallpaperService;
import com.qualano.alessio.topwallpapers.urls.FileUtils;
import com.qualano.alessio.topwallpapers.urls.WallpaperUtils;

import contentserver.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Setting animated wallpapers: from the pager, from the phone's gallery, the live wallpaper service, and a single favourite. */
@RunWith(RobolectricTestRunner.class)
public class SetWallpaperTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric shadow of the application, used to grant permissions and to read which services
     * were started or stopped.
     */
    private final ShadowApplication system = shadowOf(RuntimeEnvironment.getApplication());
    /**
     * The same array is passed to grantPermissions and to onRequestPermissionsResult, so the
     * granted state and the reported result name the same permission.
     */
    private final String[] read = {Manifest.permission.READ_EXTERNAL_STORAGE};
    private Activity activity;
    /**
     * Set only by the interstitial listener that mainTiles installs, so it stays false in tests
     * that never call mainTiles.
     */
    private boolean adShown;

    @Before
    public void serve() throws Exception {
        // Every test compares downloaded bytes with files under stubs/content, so the server must
        // be running before any activity is built.
        ContentServer.start(new File("stubs/content"));
        LoopPlayer.release(); // static: an earlier test's page may still hold it
    }

    private static byte[] bytes(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    /**
     * Runs up to 500 rounds of a 20 ms sleep plus a main-looper idle, about 10 s in all. It
     * returns quietly when time runs out, so a timeout shows up as the next assertion failing. The
     * idle is needed because tasks posted to Robolectric's paused main looper only run when it is
     * idled.
     */
    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void click(int id) {
        // The looper is idled after the click so work the click posts has run before the caller
        // asserts.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView mainTiles() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView tiles = activity.findViewById(R.id.recyclerView);
        // Waits for exactly 4 items, the tile count the served content gives. A different count
        // never satisfies the wait and surfaces later as a failing assertion.
        await(() -> tiles.getAdapter().getItemCount() == 4);
        // The listener is installed only after startup has settled, so adShown records an
        // interstitial opened by the flows under test, not one opened during launch.
        MainActivity.displayImageInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                adShown = true;
            }
        });
        return tiles;
    }

    /** The pager on live1.gif (unlocked with keys before), Set tapped, then one of the dialog's buttons. */
    private void pagerSet(int button) throws Exception {
        // MainActivity is built first so its static interstitial exists and carries the adShown
        // listener before the pager takes over `activity`.
        mainTiles();
        // commit, not apply, so the key is written synchronously before the pager activity reads
        // its state.
        app.getSharedPreferences("KEYS", 0).edit().putBoolean("live1.gif", false).commit();
        activity = Robolectric.buildActivity(DisplayGifPagerActivity.class, new Intent(app, DisplayGifPagerActivity.class)
                .putExtra("com.qualano.alessio.blackwalls.SECTION", 1)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.set_as_btn);
        // The button is home_btn, homelock_btn or lock_btn in the tests below; the dialog is the
        // latest one shown after Set.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the download's OK with full progress, taps it; returns what it started for a result. */
    private IntentForResult okAfterDownload() throws Exception {
        View ok = activity.findViewById(R.id.ok_set);
        // The OK button becomes visible when the download ends. The sibling progress bar is then
        // expected at exactly 100.
        await(() -> ok.getVisibility() == View.VISIBLE);
        assertEquals(100, ((ProgressBar) ((View) ok.getParent()).findViewById(R.id.progress_bar)).getProgress());
        ok.performClick();
        // the activity's loading screen (each page has its own loading_screen)
        assertEquals(View.GONE, ((View) ok.getParent().getParent()).getVisibility());
        // Returns null when the tap started nothing for a result, as in the lock-screen-only flow.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The chooser for GIFWallpaperService with the preview video and speed stored; its return copies it. */
    private void chooserSets(IntentForResult chooser, float speed) throws Exception {
        // The float tolerance of 1e-4 below absorbs rounding, since the stored speed comes from
        // adding steps such as 1.0 + 0.1.
        assertEquals(new ComponentName(app, GIFWallpaperService.class),
                chooser.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        File preview = FileUtils.getVideoFile(app, true);
        // getVideoFile(app, true) is the preview copy written by the download; getVideoFile(app,
        // false) is the file the wallpaper engine plays, as the engine test checks.
        assertArrayEquals(bytes(new File("stubs/content/live1.mp4")), bytes(preview));
        SharedPreferences prefs = app.getSharedPreferences("WALLOOP_WALLPAPERS_PREFS", 0);
        assertEquals(preview.getAbsolutePath(), prefs.getString("GIF_ID", null));
        assertEquals(speed, prefs.getFloat("GIF_SPEED", 0f), 1e-4f);
        // Cancel is checked before OK on purpose: once OK has copied the preview, the final file
        // exists and the cancel check could no longer fail.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertFalse(FileUtils.getVideoFile(app, false).exists());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertArrayEquals(bytes(preview), bytes(FileUtils.getVideoFile(app, false)));
    }

    @Test
    public void pagerHomeAsksForStorageThenDownloadsAndSets() throws Exception {
        pagerSet(R.id.home_btn);
        // Request code 32 is the storage permission request for the home button.
        assertEquals(32, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // Robolectric shows no permission dialog, so the result is delivered by hand; -1 (denied)
        // must start nothing.
        activity.onRequestPermissionsResult(32, read, new int[]{-1});
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // The permission is granted before the result with 0, so a permission check inside the
        // handler agrees with the result.
        system.grantPermissions(read);
        // One speed_up tap before the download takes the speed from 1.0 to the 1.1 that
        // chooserSets expects in GIF_SPEED.
        click(R.id.speed_up);
        activity.onRequestPermissionsResult(32, read, new int[]{0});
        chooserSets(okAfterDownload(), 1.1f);
        assertTrue(adShown);
    }

    @Test
    public void pagerHomeAndLockAlsoTurnsTheLockScreenOff() throws Exception {
        // With storage already granted, no permission request comes first, so the next activity
        // started for a result is the chooser, with request code 553.
        system.grantPermissions(read);
        LockScreenPrefs.setLockScreenEnabled(app, true);
        pagerSet(R.id.homelock_btn);
        // Choosing home and lock must switch the app's own lock screen off and stop its service
        // before the download.
        assertFalse(LockScreenPrefs.isLockScreenEnabled(app));
        assertEquals(LockScreenService.class.getName(), system.getNextStoppedService().getComponent().getClassName());
        assertEquals(553, okAfterDownload().requestCode);
    }

    @Test
    public void pagerLockAsksForOverlayThenDownloadsAndStartsTheLockScreen() throws Exception {
        pagerSet(R.id.lock_btn);
        IntentForResult overlay = shadowOf(activity).getNextStartedActivityForResult();
        // The lock flow needs the overlay permission first and opens the system screen for it.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        shadowOf(activity).receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
        // Cancelling while overlays are still denied must leave the loading screen hidden, meaning
        // no download started.
        assertEquals(View.GONE, ((View) activity.findViewById(R.id.ok_set).getParent().getParent()).getVisibility());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(overlay.intent, Activity.RESULT_OK, null);

        // The lock-only flow starts no chooser, so okAfterDownload returns null.
        assertNull(okAfterDownload());
        assertArrayEquals(bytes(new File("stubs/content/live1.mp4")), bytes(WallpaperUtils.getLockscreenVideoFile(app)));
        // Here GIF_ID holds the wallpaper's name, whereas chooserSets expects a file path in the
        // same key.
        assertEquals("live1.gif", app.getSharedPreferences("WALLOOP_WALLPAPERS_PREFS", 0).getString("GIF_ID", null));
        assertTrue(LockScreenPrefs.isLockScreenEnabled(app));
        assertEquals(LockScreenService.class.getName(), system.getNextStartedService().getComponent().getClassName());
        assertTrue(adShown);
    }

    @Test
    public void favouritePreviewsChangesSpeedTogglesFavouriteAndSets() throws Exception {
        system.grantPermissions(read);
        activity = Robolectric.buildActivity(DisplayGifActivity.class,
                new Intent(app, DisplayGifActivity.class).putExtra("EXTRA_IMAGE_ID", "live1.gif")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.loading_screen).getVisibility());
        click(R.id.speed_up);
        // Reads the static player of LoopPlayer, the same one the @Before releases, to check the
        // preview's playback speed.
        MediaPlayer player = ReflectionHelpers.getStaticField(LoopPlayer.class, "player");
        assertEquals(1.1f, player.getPlaybackParams().getSpeed(), 1e-4f);
        click(R.id.add_favorites_btn);
        // Two taps on the favourite button must add the entry and then remove it.
        assertTrue(WallpaperUtils.isFavorite(activity, "live1.gif"));
        click(R.id.add_favorites_btn);
        assertFalse(WallpaperUtils.isFavorite(activity, "live1.gif"));

        click(R.id.set_as_btn);
        // This screen reports progress on its own big loading screen and progress bar rather than
        // on ok_set.
        await(() -> activity.findViewById(R.id.big_loading_screen).getVisibility() == View.GONE);
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.big_progress_bar)).getProgress());
        chooserSets(shadowOf(activity).getNextStartedActivityForResult(), 1.1f);
        assertEquals("The Live Wallpaper has been set!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVideoThatCannotBeReadLeavesThePreviewLoading() {
        // The IOException is registered before the activity is built, so the activity's first
        // attempt to read that URL fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(WallpaperUtils.getVideoUrl("live1.gif")), new IOException());
        activity = Robolectric.buildActivity(DisplayGifActivity.class,
                new Intent(app, DisplayGifActivity.class).putExtra("EXTRA_IMAGE_ID", "live1.gif")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // When the video cannot be read, the preview's loading screen is expected to stay visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_screen).getVisibility());
    }

    @Test
    public void yourVideosCopiesThePickAfterThePermissionAndSetsIt() throws Exception {
        RecyclerView tiles = mainTiles();
        // Without a measure and layout pass the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition(3) would return null.
        tiles.measure(1000, 5000);
        tiles.layout(0, 0, 1000, 5000);
        tiles.findViewHolderForAdapterPosition(3).itemView.performClick();
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        Uri picked = Uri.parse("content://media/external/video/media/7");
        // The picked content is eight fixed bytes, later compared byte for byte with the preview
        // and final files.
        byte[] video = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(video));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // After the pick, request 513 asks for storage, and nothing has been copied yet.
        assertEquals(513, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        File preview = FileUtils.getVideoFile(app, true);
        assertFalse(preview.exists());

        String[] storage = {read[0], Manifest.permission.WRITE_EXTERNAL_STORAGE};
        system.grantPermissions(storage);
        // Both read and write must be granted; {0, 0} reports both as granted.
        activity.onRequestPermissionsResult(513, storage, new int[]{0, 0});
        assertArrayEquals(video, bytes(preview));
        IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser for a picked video uses request code 582.
        assertEquals(582, chooser.requestCode);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertFalse(FileUtils.getVideoFile(app, false).exists());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertArrayEquals(video, bytes(FileUtils.getVideoFile(app, false)));
        assertEquals(app.getString(R.string.live_wallpaper_has_been_set), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Changes the engine's visibility, drains the looper, and returns UriPlayer's static player.
     * The tests expect that player to be null after the engine is hidden.
     */
    private static MediaPlayer visible(WallpaperService.Engine engine, boolean visible) {
        engine.onVisibilityChanged(visible);
        shadowOf(Looper.getMainLooper()).idle();
        return ReflectionHelpers.getStaticField(UriPlayer.class, "player");
    }

    @Test
    public void wallpaperEnginePlaysTheSetVideoAtTheStoredSpeedWhileVisible() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("WALLOOP_WALLPAPERS_PREFS", 0);
        // The speed is stored before the engine exists; the engine is expected to play at this
        // speed.
        prefs.edit().putFloat("GIF_SPEED", 1.5f).commit();
        WallpaperService.Engine engine = Robolectric.setupService(GIFWallpaperService.class).onCreateEngine();
        // What the system's attach gives a (non-preview) engine: Robolectric cannot run the real
        // attach on SDK 35, its WallpaperManager shadow needs a class of SDK 36.
        Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        // allocateInstance builds the wrapper without calling any constructor, so the engine's
        // field is non-null while the wrapper's own fields keep their default values.
        unsafe.setAccessible(true);
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", unsafe.getType().getMethod("allocateInstance", Class.class)
                .invoke(unsafe.get(null), Class.forName(WallpaperService.class.getName() + "$IWallpaperEngineWrapper")));
        // A surface is supplied before any visibility change, as the system would do.
        engine.onSurfaceCreated(new SurfaceView(app).getHolder());

        MediaPlayer player = visible(engine, true);
        assertEquals(DataSource.toDataSource(app, Uri.fromFile(FileUtils.getVideoFile(app, false))),
                shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        // The tolerance is zero because the shadow player stores the params object it is given and
        // returns it unchanged.
        assertEquals(1.5f, player.getPlaybackParams().getSpeed(), 0f);
        assertNull(visible(engine, false));
        // The speed is changed while the engine is hidden. The next show must pick up 0.5, so the
        // stored speed is read again each time the engine becomes visible.
        prefs.edit().putFloat("GIF_SPEED", 0.5f).commit();
        assertEquals(0.5f, visible(engine, true).getPlaybackParams().getSpeed(), 0f);
    }
}
