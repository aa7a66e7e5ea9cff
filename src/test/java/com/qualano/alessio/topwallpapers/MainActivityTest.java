/*
 * Starts MainActivity on a 360 x 640 dp screen against the local content server and checks the
 * loaded category list and its cache file, the download error dialog, the store tile, the
 * lock-screen service and the toolbar. startOfProcess resets static state through reflection
 * before each test so that each launch behaves like a new process. serverDown makes every download
 * fail by sending all connections through a closed port, and serverUp puts the saved selector back
 * after each test. The wait helpers drain the main looper because the list download completes off
 * the main thread.
 */
package com.qualano.alessio.topwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.background.haloinc.R;
import com.google.firebase.FirebaseApp;
import com.qualano.alessio.topwallpapers.download.JsonDownloadTask;
import com.qualano.alessio.topwallpapers.lockscreen.LockScreenPrefs;
import com.qualano.alessio.topwallpapers.lockscreen.LockScreenService;
import com.qualano.alessio.topwallpapers.lockscreen.LockscreenSettingsActivity;
import com.qualano.alessio.topwallpapers.lockscreen.MyApplication;
import com.qualano.alessio.topwallpapers.model.Category;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Category browsing, the rate tile, the app's start and the keys toolbar, each from the launcher screen as the app starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read when the test instance is made, before any test calls serverDown.
     */
    private final ProxySelector proxies = ProxySelector.getDefault();

    @Before
    public void startOfProcess() throws Exception {
        ContentServer.start(new File("stubs/content"));
        // A launch starts a new process: its static state starts over.
        java.lang.reflect.Field field = Category.class.getDeclaredField("categories");
        field.setAccessible(true);
        field.set(null, new ArrayList<Category>());
        field = MainActivity.class.getDeclaredField("firstLaunch");
        field.setAccessible(true);
        field.set(null, true);
    }

    @After
    public void serverUp() {
        ProxySelector.setDefault(proxies);
    }

    @Test
    public void tilesComeFromTheServedListAndTheLoadingScreenGoes() throws Exception {
        MainActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.loading_screen).getVisibility());
        // Category 1 of the served list is LIVE and costs 2 keys.
        assertEquals("LIVE", Category.getCategory(1).getName());
        assertEquals(2, Category.getCategory(1).getKeys());
        // A successful download is also written to the cache file.
        assertTrue(JsonDownloadTask.getCacheFile(app).exists());
    }

    @Test
    public void noListAndNoCacheShowsTheErrorDialogWhoseOkTriesAgain() throws Exception {
        serverDown();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // null accepts any showing dialog for the first failure.
        AlertDialog first = waitForDialog(null);
        // OK retries while the server is still down, so a second, different dialog must appear.
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog second = waitForDialog(first);
        // Restored before the second OK, so that retry succeeds and all 4 tiles load.
        ProxySelector.setDefault(proxies);
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 4);
    }

    @Test
    public void quitOnTheErrorDialogFinishes() throws Exception {
        serverDown();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForDialog(null).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the work posted by the Quit click before the finishing state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withTheServerDownTheCachedListShows() throws Exception {
        File cache = JsonDownloadTask.getCacheFile(app);
        cache.getParentFile().mkdirs();
        String json = "[{\"title\":\"CACHED\",\"icon\":\"c.png\",\"type\":\"static\",\"items\":[\"c1.jpg\"]}]";
        // A cached list of one category is written before the server goes down.
        Files.writeString(cache.toPath(), json);
        serverDown();
        // Expects 1 tile, the cached category.
        MainActivity activity = start(1);
        assertEquals("CACHED", Category.getCategory(0).getName());
        // The failed download leaves the cache file as written.
        assertEquals(json, Files.readString(cache.toPath()));
    }

    @Test
    public void rateTileOpensTheStorePage() throws Exception {
        MainActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Position 2 of the 4 tiles is the rate tile.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.background.haloinc", intent.getDataString());
    }

    @Test
    public void startWithTheLockScreenOnStartsItsService() throws Exception {
        // Enabled before the launch so the start of the app finds it on.
        LockScreenPrefs.setLockScreenEnabled(app, true);
        start();
        assertTrue(app instanceof MyApplication);
        assertEquals(FirebaseApp.DEFAULT_APP_NAME, FirebaseApp.getInstance().getName());
        assertEquals(LockScreenService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void toolbarShowsTheKeysAndReachesGetMoreKeysInfoSettingsAndCategories() throws Exception {
        // The controller is kept so the screen can be paused, resumed and recreated.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitUntil(() -> Category.getCategories().size() == 4);
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        TextView keys = menu.findItem(R.id.action_keys).getActionView().findViewById(R.id.num_keys);
        assertEquals("999", keys.getText().toString());
        new KeyManager(app).addKeys(3);
        // The count is refreshed on resume: 999 + 3 shows 1002.
        controller.pause().resume();
        assertEquals("1002", keys.getText().toString());

        // Each action's intent is consumed in order, so each assertStarted sees its own screen.
        keys.performClick();
        assertStarted(activity, GetMoreKeysActivity.class);
        menu.performIdentifierAction(R.id.action_info, 0);
        assertStarted(activity, InfoActivity.class);
        menu.performIdentifierAction(R.id.action_lock_screen_settings, 0);
        assertStarted(activity, LockscreenSettingsActivity.class);
        // Re-created (a rotation) with the list loaded: its gallery categories, not the rate and video tiles.
        activity = controller.recreate().get();
        menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The submenu third from the end lists only the 2 gallery categories of the 4 tiles.
        Menu categories = menu.getItem(menu.size() - 3).getSubMenu();
        assertEquals(2, categories.size());
        assertEquals("LIVE", categories.getItem(1).getTitle());
        categories.performIdentifierAction(categories.getItem(1).getItemId(), 0);
        Intent gallery = assertStarted(activity, GalleryActivity.class);
        // The chosen entry's position is sent as the category index.
        assertEquals(1, gallery.getIntExtra("com.example.app.CAT_INDEX", -1));
    }

    private MainActivity start() throws Exception {
        return start(4);
    }

    /** Starts the app and waits for its tiles and the end of the loading screen. */
    private MainActivity start(int tiles) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == tiles);
        // Two seconds of looper time let delayed work, such as hiding the loading screen, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    private static Intent assertStarted(MainActivity activity, Class<?> screen) {
        // Consumes the next started intent and checks its target class.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static AlertDialog waitForDialog(AlertDialog previous) throws Exception {
        // Waits for a showing dialog other than previous, then checks it carries the download
        // error text.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
                && ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alert_error_download_body),
                shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    /** The content server cannot be reached: every connection goes to a closed port. */
    private static void serverDown() throws IOException {
        int port;
        // Binding port 0 picks a free port; closing the socket leaves nothing listening there, so
        // connections through it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Proxy closed = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(closed);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    /**
     * Unlike waitFor, fails with "timed out" after 10 s of wall-clock time, checked before each
     * sleep.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
