/*
 * Robolectric tests of the lock screen. LockScreenService starts or finishes LockPatternActive on
 * screen-off and call-state changes, and LockPatternActive's page shows video, date, battery,
 * Wi-Fi and the notifications NotificationListener holds. Unlocking works by drag, pattern, or
 * tapping a notification. The static helpers idle, drag, draw and shows are shared with
 * LockscreenSettingsTest. The @Before registers the lockscreen video with the shadow media player
 * and enables the lock screen, and every test relies on both.
 */
package com.qualano.alessio.topwallpapers.lockscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.*;
import android.net.wifi.*;
import android.os.*;
import android.telephony.TelephonyManager;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.andrognito.patternlockview.PatternLockView;
import com.background.haloinc.R;
import com.qualano.alessio.topwallpapers.InfoActivity;
import com.qualano.alessio.topwallpapers.ScalableVideoView;
import com.qualano.alessio.topwallpapers.urls.WallpaperUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The lock screen with its notifications page (which NotificationListener feeds), and phone calls. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private String started() {
        // Throws a NullPointerException when no activity was started, which fails the test at that
        // point.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    static void idle() {
        // Advances the paused main looper's clock by 1 s, so posts delayed up to a second also
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Drags a finger through the points (x, y). */
    static void drag(View view, float[][] points) {
        // All events share down time t and are spaced 10 ms apart. The first uses action 0
        // (ACTION_DOWN), the rest ACTION_MOVE, and an ACTION_UP follows at the last point. For
        // example, four points give events at t, t+10, t+20 and t+30, then UP at t+40.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? 0 : MotionEvent.ACTION_MOVE, points[i][0], points[i][1], 0));
        float[] last = points[points.length - 1];
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + points.length * 10, MotionEvent.ACTION_UP, last[0], last[1], 0));
        idle();
    }

    /** Draws through the dots (row * 3 + column) of a square pattern view. */
    static void draw(PatternLockView view, int... dots) {
        // Each dot d is aimed at the centre of its cell: column d % 3 and row d / 3. On a 300-wide
        // view the cell is 100, so dot 5 maps to (250, 150). The view is assumed square, since its
        // width also sizes the rows.
        float cell = view.getWidth() / 3f;
        float[][] points = new float[dots.length][];
        for (int i = 0; i < dots.length; i++)
            points[i] = new float[]{cell * (dots[i] % 3 + 0.5f), cell * (dots[i] / 3 + 0.5f)};
        drag(view, points);
    }

    /**
     * Depth-first search for a TextView whose text equals the given string exactly.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (shows(((ViewGroup) view).getChildAt(i), text))
                return true;
        return false;
    }

    private Notification notification(String title, PendingIntent content) {
        // Notifications go on channel "c"; a null content intent gives a notification with nothing
        // to launch.
        return new Notification.Builder(app, "c").setSmallIcon(R.drawable.notif_icon).setContentTitle(title).setContentIntent(content).build();
    }

    private LockPatternActive lock(Intent intent) {
        LockPatternActive activity = Robolectric.buildActivity(LockPatternActive.class, intent).setup().get();
        // Idled after setup so delayed work, such as starting the video, has run before the caller
        // asserts.
        idle();
        return activity;
    }

    @Before
    public void lockScreenOnWithVideo() {
        Uri video = Uri.fromFile(WallpaperUtils.getLockscreenVideoFile(app));
        // Without this media info the shadow media player would not know the lockscreen video; the
        // 5 s duration lets videoView report playing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, video), new ShadowMediaPlayer.MediaInfo(5000, 0));
        LockScreenPrefs.setLockScreenEnabled(app, true);
    }

    @Test
    public void screenOffShowsTheLockScreen() {
        // Four notifications are posted: one from "android", one from this app's own package, and
        // Mail and Chat. Only Mail and Chat are expected in the list.
        NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
        shadowOf(listener).addActiveNotification("android", 1, notification("System", null));
        shadowOf(listener).addActiveNotification(app.getPackageName(), 2, notification("Halo 3D Engine is running", null));
        Notification mail = notification("Mail", null);
        // Mail is dated 5 minutes back with show-when on, so its row is expected to read " 5 m".
        mail.when = System.currentTimeMillis() - 5 * 60_000;
        mail.extras.putBoolean(Notification.EXTRA_SHOW_WHEN, true);
        shadowOf(listener).addActiveNotification("com.mail", 3, mail);
        shadowOf(listener).addActiveNotification("com.chat", 4, notification("Chat",
                PendingIntent.getActivity(app, 0, new Intent(app, InfoActivity.class), PendingIntent.FLAG_IMMUTABLE)));
        // The service is created before the screen-off broadcast so its receiver is registered to
        // hear it.
        ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        // The lock activity is started outside any activity, so NEW_TASK must be set.
        assertNotEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        LockPatternActive activity = lock(started);
        View page = activity.rootLayout;
        assertTrue(((ScalableVideoView) page.findViewById(R.id.videoView)).isPlaying());
        assertTrue(((TextView) page.findViewById(R.id.date_tv)).length() > 0);

        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        // A signal of -50 dBm on a connected Wi-Fi network is expected to select the four-bar
        // icon.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setRssi(-50);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
        idle();
        View battery = page.findViewById(R.id.batteryMeter);
        // Battery level and charging state are joined into one string so a single assertion checks
        // both fields.
        assertEquals("42 true", ReflectionHelpers.getField(battery, "chargeLevel") + " " + ReflectionHelpers.getField(battery, "charging"));
        ImageView wifiIcon = page.findViewById(R.id.wifi_signal);
        assertEquals(R.drawable.ic_signal_wifi_4_bar_white_24dp, shadowOf(wifiIcon.getDrawable()).getCreatedFromResId());

        RecyclerView list = page.findViewById(R.id.notification_recyclerview);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(shows(list, "Mail") && shows(list, "Chat") && shows(list, " 5 m"));
        float y = list.getChildAt(0).getHeight() / 2f;
        // Swiping the first row to the list's right edge removes Mail from the list. The listener
        // still reports 3 active notifications, so the swipe changes only the list.
        drag(list, new float[][]{{10, y}, {100, y}, {200, y}, {list.getWidth(), y}});
        assertEquals(3, listener.getActiveNotifications().length);
        assertFalse(shows(list, "Mail"));
        // After Mail is gone the first row is Chat, which has no show-when and so an empty time.
        assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.when_tv)).getText().toString());

        // Tapping Chat finishes the lock screen, fires its content intent to InfoActivity, and
        // leaves the listener with one fewer notification.
        list.getChildAt(0).findViewById(R.id.main_container).performClick();
        assertTrue(activity.isFinishing());
        idle();
        assertEquals(2, listener.getActiveNotifications().length);
        assertEquals(InfoActivity.class.getName(), started());

        // No pattern: a drag unlocks.
        activity = lock(null);
        // Starting any pager drag is enough to finish the activity when no pattern is saved.
        activity.pager.beginFakeDrag();
        assertTrue(activity.isFinishing());

        activity = lock(null);
        // The allow button opens the notification listener settings and finishes the lock screen.
        activity.rootLayout.findViewById(R.id.allow_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        // Once ignore is tapped, the permission row is expected to stay hidden on later lock
        // screens.
        lock(null).rootLayout.findViewById(R.id.ignore_btn).performClick();
        assertEquals(View.GONE, lock(null).rootLayout.findViewById(R.id.permission_row).getVisibility());
        // Destroying the service lets it unregister what it registered at creation.
        service.destroy();
    }

    @Test
    public void rightPatternUnlocksWrongOneResets() {
        PatternLockView setup = new PatternLockView(app);
        // A detached view gets a 300x300 layout so draw can compute cell centres for the reference
        // pattern.
        setup.layout(0, 0, 300, 300);
        draw(setup, 0, 1, 2);
        LockScreenPrefs.savePattern(app, setup.getPattern());
        // With the system keyguard locked, the lock screen is expected to show a dialog about
        // having two lock screens.
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        ActivityController<LockPatternActive> controller = Robolectric.buildActivity(LockPatternActive.class).setup();
        idle();
        LockPatternActive activity = controller.get();
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.double_lockscreen_info)));

        PatternLockView patternView = activity.rootLayout.findViewById(R.id.pattern_lock_view);
        // A wrong pattern leaves the activity open and clears the drawn pattern for a new try.
        draw(patternView, 0, 4, 8);
        assertFalse(activity.isFinishing());
        assertTrue(patternView.getPattern().isEmpty());
        draw(patternView, 0, 1, 2);
        assertTrue(activity.isFinishing());
        // Destroying the unlocked activity must clear MyApplication's lock-active flag.
        controller.destroy();
        assertFalse(MyApplication.isLockActive());
    }

    @Test
    public void callsHideTheLockScreenUntilIdle() {
        ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class).create();
        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        LockPatternActive activity = lock(null);
        // A ringing call finishes the lock screen; back to idle starts it again.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(activity.isFinishing());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(LockPatternActive.class.getName(), started());

        // With the lock inactive, a ringing call instead stops LockScreenService, and the idle
        // state after it starts the service again.
        MyApplication.deactivateLock();
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Robolectric.buildService(LockScreenService.class).create().destroy();
    }
}
