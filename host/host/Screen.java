/*
 * Runs one activity of the app under Robolectric as a single test. It starts ContentServer on the
 * stubs/content directory, builds the intent from the start.activity property or the launcher, and
 * drives the activity through setup. settle() then pumps the main looper until posted work stops.
 * After that the visible texts of the window and of any showing dialog are printed, queued
 * activity starts are drained, and the decor view is drawn into a PNG at start.screenshot.
 * Printing or drawing before settle() would miss content that background work posts later.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Starts the activity that {@link Start} names, lets it settle, prints its texts and saves a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Screen {

    @Test
    public void show() throws Exception {
        ContentServer.start(new File("stubs/content"));
        Application app = RuntimeEnvironment.getApplication();
        // An empty value, the default, selects the manifest's launcher intent.
        String name = System.getProperty("start.activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            // A name with no dot is a simple name in the app package: "DisplayImageActivity"
            // becomes com.qualano.alessio.topwallpapers.DisplayImageActivity.
            String className = name.contains(".") ? name : "com.qualano.alessio.topwallpapers." + name;
            intent = new Intent().setClassName(app, className);
        }
        // asSubclass throws ClassCastException when the named class is not an Activity.
        Class<? extends Activity> activityClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, so the views are
        // laid out before settle().
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        settle();

        System.out.println("== " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView());
        // Only the most recent dialog is looked at; earlier ones are not printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
        Intent started;
        // Each start is taken off the queue and printed, not launched, so only this one activity
        // is ever shown.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("== started " + started);
        }

        View root = activity.getWindow().getDecorView();
        // createBitmap needs a width and height above zero, so the decor view must already have
        // been laid out by setup().
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawn twice, a second apart, so that cross-fades that start on the first drawing finish.
        root.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.draw(new Canvas(bitmap));
        // start.screenshot must be set; without it the path is null and the File constructor
        // throws NullPointerException.
        File out = new File(System.getProperty("start.screenshot"));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("== screenshot " + out.getAbsolutePath());
    }

    /**
     * Runs the main looper, moving its clock on while work is due within a few seconds, until
     * background work (downloads, image loads) has stopped posting to it.
     */
    static void settle() throws InterruptedException {
        // quietSince is reset whenever work is run, so the loop ends after 1.5 s with nothing due,
        // or after 30 s even if work keeps arriving.
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 30_000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1_500) {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            Duration next = looper.getNextScheduledTaskTime();
            // A zero time means nothing is scheduled. Tasks due more than 5 s ahead, such as a 10
            // s timer, don't count as pending work.
            if (!looper.isIdle()
                    || (!next.isZero() && next.toMillis() - SystemClock.uptimeMillis() <= 5_000)) {
                looper.idleFor(Duration.ofMillis(100));
                quietSince = System.currentTimeMillis();
            }
            // The real sleep gives background threads time to post their results to the looper.
            Thread.sleep(50);
        }
    }

    /**
     * Walks the tree depth first and skips any INVISIBLE or GONE view together with its whole
     * subtree; empty texts are not printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
