/*
 * Checks, under Robolectric, that the engine LoopWallpaperService creates shows the files of the
 * loops folder one after another, switching at the interval stored in the Favorites preferences.
 * Each test fills the folder, builds the engine and allows it to draw. It then reads what the
 * engine shows through shown(), which makes the engine visible, runs the main-looper tasks that
 * are due, inspects the player and the canvas, and hides the engine again. Time moves only through
 * idleFor on the main looper, so the assertions fix each step to the exact interval boundary.
 */
package com.qualano.alessio.topwallpapers.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import com.qualano.alessio.topwallpapers.LoopStorage;
import com.qualano.alessio.topwallpapers.UriPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The loop engine shows the loop files in turn at the stored interval. */
@RunWith(RobolectricTestRunner.class)
public class LoopWallpaperServiceTest {

    /** Shows the engine and answers the file it plays, else the last picture it drew. */
    private static String shown(WallpaperService.Engine engine, File dir) {
        engine.onVisibilityChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        // UriPlayer keeps its MediaPlayer in a static field named player; when that field is null,
        // the answer comes from the canvas instead.
        MediaPlayer player = ReflectionHelpers.getStaticField(UriPlayer.class, "player");
        Canvas canvas = engine.getSurfaceHolder().lockCanvas();
        String drawn = ShadowCanvas.visualize(canvas);
        engine.getSurfaceHolder().unlockCanvasAndPost(canvas);
        // The name is the text after the last slash of the canvas description, up to the first
        // space, so a description holding the path of still1.jpg followed by more words yields
        // still1.jpg.
        String name = player == null ? drawn.substring(drawn.lastIndexOf('/') + 1).split(" ")[0] : null;
        // A player counts only while it is playing and only if its data source equals the one
        // Robolectric builds from a file's Uri; that file's name then becomes the answer. If a
        // player exists but nothing matches, the answer stays null.
        for (String file : dir.list())
            if (player != null && player.isPlaying() && shadowOf(player).getDataSource().equals(
                    DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(new File(dir, file)))))
                name = file;
        // Each call ends hidden, so every later call starts from the same visibility.
        engine.onVisibilityChanged(false);
        return name;
    }

    @Test
    public void engineDrawsPicturesPlaysVideosAndMovesOnAtTheInterval() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File dir = LoopStorage.getLoopsDir(app);
        Files.copy(new File("stubs/content/still1.jpg").toPath(), new File(dir, "still1.jpg").toPath());
        Files.copy(new File("stubs/content/live1.mp4").toPath(), new File(dir, "live1.mp4").toPath());
        // The interval is in milliseconds, so 60 000 is the 60 seconds the steps below wait for;
        // commit writes synchronously, before the service is created.
        app.getSharedPreferences("Favorites", 0).edit().putLong("INTERVAL_LOOP_KEY", 60_000).commit();

        // setupService creates the service, and onCreateEngine hands back the engine directly,
        // with no system attach.
        WallpaperService.Engine engine = Robolectric.setupService(LoopWallpaperService.class).onCreateEngine();
        // What the system's attach gives the engine: a surface it may draw on.
        ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
        // Runs the tasks that creation posted on the main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();

        // The first step runs at once; then one step per interval, in the folder's order.
        String[] names = dir.list();
        // The assertions expect the entry at index 1 of the listing first and the entry at index 0
        // after one interval.
        assertEquals(names[1], shown(engine, dir));
        // After 59 s the clock stands at 59 000 ms, one second short of the 60 000 ms interval, so
        // the same file must still show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(names[1], shown(engine, dir));
        // One more second brings the clock to exactly 60 000 ms, and by then the step to the other
        // file must have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(names[0], shown(engine, dir));

        // The system gives the engine a new surface: the cycle goes on.
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        String shownFirst = shown(engine, dir);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // With two files, two reads 60 s apart on the new surface must differ.
        assertNotEquals(shownFirst, shown(engine, dir));
    }

    @Test
    public void aFileThatIsNoPictureIsNotDrawn() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decodes to null, as on a device
        // This is the only file in the folder: an upper-case extension and eight bytes that the
        // decoder, as set above, turns into null.
        Files.write(new File(LoopStorage.getLoopsDir(RuntimeEnvironment.getApplication()), "clip.MP4").toPath(),
                new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        WallpaperService.Engine engine = Robolectric.setupService(LoopWallpaperService.class).onCreateEngine();
        ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
        engine.onVisibilityChanged(true);
        Canvas canvas = engine.getSurfaceHolder().lockCanvas();
        // An empty visualization means no draw call reached the canvas.
        assertEquals("", ShadowCanvas.visualize(canvas));
    }
}
