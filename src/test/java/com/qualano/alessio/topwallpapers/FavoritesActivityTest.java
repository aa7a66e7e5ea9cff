/*
 * Drives FavoritesActivity under Robolectric. Each test seeds the favourites through the
 * "Favorites" shared preferences before launch, then reads results back from those preferences,
 * started intents, dialogs, toasts and files. The helpers open the screen, poll the main looper
 * while background work finishes, send touch gestures, fill in the loop dialog and fake a Google
 * sign-in. Each entry is a file name in a JSON array, and a "|f" suffix switches it off.
 */
package com.qualano.alessio.topwallpapers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.*;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.background.haloinc.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.qualano.alessio.topwallpapers.service.LoopWallpaperService;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

/** Favourites, the loop wallpaper and Drive sync, each from the favourites screen as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("Favorites", 0);

    /**
     * The favourites must be written before the build, because the build runs the activity's whole
     * start-up; the 100 ms idle then runs what it posted.
     */
    private FavoritesActivity open(String favorites) {
        prefs.edit().putString("Favorites_key", favorites).commit();
        FavoritesActivity activity = Robolectric.buildActivity(FavoritesActivity.class,
                new Intent(app, FavoritesActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    private String stored() { return prefs.getString("Favorites_key", null); }

    /**
     * Polls up to 1500 times, 20 ms apart (about 30 s), idling the main looper each round so
     * results posted from background threads arrive; fails if the condition never holds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 1500 && !ok; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            ok = done.getAsBoolean();
        }
        assertTrue(ok);
    }

    /**
     * Sends one event to the list at the vertical middle of at, past of the way across its width
     * (0.5 is the centre); getX and getY are in the list's coordinates because at is one of its
     * rows.
     */
    private static void touch(View view, long downTime, int action, View at, float past) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                at.getX() + at.getWidth() * past, at.getY() + at.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void favouritesReorderSwitchAndOpen() {
        FavoritesActivity activity = open("[\"still1.jpg\",\"live1.gif\",\"live2.gif\"]");
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(3, list.getChildCount());

        // Long press on the first row, drag it onto the second.
        View first = list.getChildAt(0), second = list.getChildAt(1);
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, first, 0.5f);
        // Every event shares one down time; holding still for a second of looper time lets the
        // long press register, which starts the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(list, down, MotionEvent.ACTION_MOVE, second, 0.6f);
        touch(list, down, MotionEvent.ACTION_MOVE, second, 0.7f);
        touch(list, down, MotionEvent.ACTION_UP, second, 0.7f);
        // The swap is written to the preferences as soon as the finger lifts.
        assertEquals("[\"live1.gif\",\"still1.jpg\",\"live2.gif\"]", stored());

        View gif = list.findViewHolderForAdapterPosition(0).itemView;
        // The handle toggles the entry: an unflagged one becomes "|f", then "|t".
        for (String flag : new String[]{"f", "t"}) {
            gif.findViewById(R.id.handle).performClick();
            assertEquals("[\"live1.gif|" + flag + "\",\"still1.jpg\",\"live2.gif\"]", stored());
        }

        // Position 0 is the gif and opens the gif screen, while position 1 is the still. The extra
        // carries the bare file name, without the "|t" now stored.
        Class<?>[] screens = {DisplayGifActivity.class, DisplayImageActivity.class};
        for (int i = 0; i < 2; i++) {
            list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.imageView).performClick();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            assertEquals(i == 0 ? "live1.gif" : "still1.jpg", opened.getStringExtra("EXTRA_IMAGE_ID"));
        }
    }

    /**
     * Opens the loop dialog and fills both fields, leaving confirmation to the caller.
     */
    private AlertDialog startLoop(FavoritesActivity activity, String minutes, String hours) {
        activity.findViewById(R.id.start_walloop).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.minutes)).setText(minutes);
        ((EditText) dialog.findViewById(R.id.hours)).setText(hours);
        return dialog;
    }

    @Test
    public void loopIntervalDownloadChooserAndErrors() throws Exception {
        // Downloads come from stubs/content, which has the files used here but not gone.jpg.
        ContentServer.start(new File("stubs/content"));
        FavoritesActivity activity = open("[\"still1.jpg\",\"live1.gif\",\"live2.gif|f\"]");
        View grid = activity.findViewById(R.id.recyclerView);

        AlertDialog dialog = startLoop(activity, "", "");
        // The grid is hidden while the dialog is open and shown again on cancel.
        assertEquals(View.INVISIBLE, grid.getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.radio_wall_type).getVisibility());
        dialog.findViewById(R.id.cancel_loop).performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());

        // Live (checked at first), 15 minutes and 2 hours.
        startLoop(activity, "15", "2").findViewById(R.id.confirm_loop).performClick();
        // Peek leaves the chooser queued for the next step to take.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // Only live1.gif is copied, kept as mp4: still1.jpg is not live, and live2.gif is switched
        // off.
        assertArrayEquals(new String[]{"live1.mp4"}, LoopStorage.getLoopsDir(app).list());
        // 15 min + 2 h = 900,000 + 7,200,000 = 8,100,000 ms.
        assertEquals(8_100_000L, prefs.getLong("INTERVAL_LOOP_KEY", 0));
        IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.intent.getAction());
        assertEquals(new ComponentName(app, LoopWallpaperService.class),
                chooser.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        shadowOf(activity).receiveResult(chooser.intent, FavoritesActivity.RESULT_OK, null);
        assertEquals("Live wallpaper set", ShadowToast.getTextOfLatestToast());

        // Still, empty fields: one hour.
        dialog = startLoop(activity, "", "");
        ((RadioGroup) dialog.findViewById(R.id.radio_wall_type)).getChildAt(1).performClick();
        dialog.findViewById(R.id.confirm_loop).performClick();
        // This call takes the chooser off the queue; afterwards the folder holds only still1.jpg,
        // so the earlier live clip was removed.
        waitFor(() -> shadowOf(activity).getNextStartedActivityForResult() != null);
        assertArrayEquals(new String[]{"still1.jpg"}, LoopStorage.getLoopsDir(app).list());
        // Empty fields fall back to 3,600,000 ms.
        assertEquals(3_600_000L, prefs.getLong("INTERVAL_LOOP_KEY", 0));

        // Nothing switched on; then a picture the server does not have.
        String[] errors = {"[\"still1.jpg|f\"]", "[\"gone.jpg\"]"};
        int[] messages = {R.string.alert_error_no_walls_selected_body, R.string.alert_error_download_body};
        // The favourites change behind the open activity, and the expected errors show that
        // confirming reads them afresh. The first list has nothing switched on; the second names a
        // file that fails to download.
        for (int i = 0; i < 2; i++) {
            prefs.edit().putString("Favorites_key", errors[i]).commit();
            AlertDialog loop = startLoop(activity, "", "");
            loop.findViewById(R.id.confirm_loop).performClick();
            // A new dialog replacing the loop dialog marks the end of the background check.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != loop);
            assertEquals(app.getString(messages[i]), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        }
    }

    /**
     * Counts the decor view's children from the taptargetview package.
     */
    private static long overlays(FavoritesActivity activity) {  // the tutorial's
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        return IntStream.range(0, decor.getChildCount()).filter(i -> decor.getChildAt(i).getClass().getName().startsWith("com.getkeepsafe.taptargetview")).count();
    }

    /**
     * Clicks the sign-in item and answers the screen it starts with RESULT_OK and a default
     * account.
     */
    private void signIn(FavoritesActivity activity, Menu menu) {
        menu.performIdentifierAction(R.id.action_sign_in, 0);
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // What Google's sign-in screen returns for a chosen account.
        shadowOf(activity).receiveResult(screen.intent, FavoritesActivity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.createDefault()));
    }

    @Test
    public void signInSaveAndRestore() throws Exception {
        FavoritesActivity activity = open("[\"still1.jpg\"]");
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.action_sync_up).isVisible());

        signIn(activity, menu);
        assertTrue(menu.findItem(R.id.action_sync_up).isVisible());
        assertEquals(1, overlays(activity));
        signIn(activity, menu);
        // A second sign-in adds no second overlay, so the tutorial shows once.
        assertEquals(1, overlays(activity));

        // The sync items are action views, so the click goes to the view; an empty Drive gives
        // this toast.
        menu.findItem(R.id.action_sync_down).getActionView().performClick();
        waitFor(() -> "There are no favorites saved in your Drive account!".equals(ShadowToast.getTextOfLatestToast()));

        // The sync keeps its files in a folder under the drive folder in the app's files
        // directory, which exists after that first call.
        File drive = new File(app.getFilesDir(), "drive").listFiles()[0];
        for (String favorites : new String[]{"[\"still1.jpg\"]", "[\"live1.gif\",\"still2.jpg|f\"]"}) {
            ShadowToast.reset();
            prefs.edit().putString("Favorites_key", favorites).commit();
            menu.findItem(R.id.action_sync_up).getActionView().performClick();
            waitFor(() -> "Favorites saved".equals(ShadowToast.getTextOfLatestToast()));
            String[] saved = drive.list((dir, name) -> name.endsWith(".properties"));
            // There is exactly one .properties file after each save, so the second save overwrites
            // the first. The file of the same name without the suffix holds the favourites text
            // exactly as stored.
            assertEquals(1, saved.length);
            assertEquals(favorites, new String(Files.readAllBytes(new File(drive, saved[0].replace(".properties", "")).toPath())));
        }

        prefs.edit().putString("Favorites_key", "[]").commit();
        menu.findItem(R.id.action_sync_down).getActionView().performClick();
        waitFor(() -> "Favorites restored".equals(ShadowToast.getTextOfLatestToast()));
        // With the local list emptied, the restore brings back the last save, flag included.
        assertEquals("[\"live1.gif\",\"still2.jpg|f\"]", stored());
    }
}
