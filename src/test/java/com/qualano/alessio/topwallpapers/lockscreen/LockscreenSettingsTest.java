/*
 * Tests the lock screen settings fragment and the pattern setup screen, reusing draw and shows
 * from LockScreenTest. Toggling preferences is checked through LockScreenPrefs and through which
 * services or activities start. The pattern test walks the two-step setup: draw, confirm, repeat,
 * confirm, and then checks the saved pattern.
 */
package com.qualano.alessio.topwallpapers.lockscreen;

import static com.qualano.alessio.topwallpapers.lockscreen.LockScreenTest.draw;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.widget.Button;

import androidx.preference.PreferenceFragmentCompat;

import com.andrognito.patternlockview.PatternLockView;
import com.background.haloinc.R;
import com.qualano.alessio.topwallpapers.urls.WallpaperUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** Lock screen settings and pattern setup. */
@RunWith(RobolectricTestRunner.class)
public class LockscreenSettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private PreferenceFragmentCompat open() {
        // The fragment's preferences are built when the activity is created, so open() is called
        // again after device state such as the manufacturer changes.
        LockscreenSettingsActivity activity = Robolectric.buildActivity(LockscreenSettingsActivity.class).setup().get();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    private String next(boolean started) {
        // Returns the class name of the next started service when started is true, otherwise of
        // the next stopped one.
        return (started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()).getComponent().getClassName();
    }

    @Test
    public void settingsSwitchServiceAndPattern() throws Exception {
        // An empty lockscreen video file is created first; enabling the lock screen below is
        // expected to start the service with it present.
        assertTrue(WallpaperUtils.getLockscreenVideoFile(app).createNewFile());
        PreferenceFragmentCompat settings = open();
        // On the default manufacturer no autostart preference is offered.
        assertNull(settings.findPreference("allow_autostart"));

        // Clicking the switch twice must enable and start the service, then disable and stop it,
        // in that order.
        settings.findPreference("lockscreen_enabled").performClick();
        assertTrue(LockScreenPrefs.isLockScreenEnabled(app));
        assertEquals(LockScreenService.class.getName(), next(true));
        settings.findPreference("lockscreen_enabled").performClick();
        assertFalse(LockScreenPrefs.isLockScreenEnabled(app));
        assertEquals(LockScreenService.class.getName(), next(false));

        // With no pattern enabled, the click opens pattern setup; once a pattern is enabled, the
        // same click turns it off.
        settings.findPreference("pattern_lockscreen").performClick();
        assertEquals(PatternLockscreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        LockScreenPrefs.setPatternEnabled(app, true);
        settings.findPreference("pattern_lockscreen").performClick();
        assertFalse(LockScreenPrefs.isPatternEnabled(app));

        settings.findPreference("disable_android_lockscreen").performClick();
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, shadowOf(app).getNextStartedActivity().getAction());

        // On a Xiaomi device that has the autostart manager, a new settings screen offers
        // allow_autostart and opens that exact component.
        ShadowBuild.setManufacturer("xiaomi");
        ComponentName autostart = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(autostart);
        open().findPreference("allow_autostart").performClick();
        assertEquals(autostart, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void patternSetupSavesTheRepeatedPattern() {
        PatternLockscreenActivity activity = Robolectric.buildActivity(PatternLockscreenActivity.class).setup().get();
        PatternLockView patternView = activity.findViewById(R.id.pattern_lock_view);
        Button ok = activity.findViewById(R.id.ok_button_patterlock);

        // A single dot is too short to enable OK; three dots enable it.
        draw(patternView, 4);
        assertFalse(ok.isEnabled());
        draw(patternView, 0, 1, 2);
        assertTrue(ok.isEnabled());
        // The first OK accepts the first drawing and disables OK again until a repeat is drawn.
        ok.performClick();
        assertFalse(ok.isEnabled());

        // A repeat that differs keeps OK disabled and shows the wrong-pattern message.
        draw(patternView, 0, 4, 8);
        assertFalse(ok.isEnabled());
        assertTrue(LockScreenTest.shows(activity.findViewById(R.id.myCoordinatorLayout), activity.getString(R.string.wrong_patter)));

        draw(patternView, 0, 1, 2);
        assertTrue(ok.isEnabled());
        // A matching repeat enables OK but saves nothing until OK is tapped.
        assertFalse(LockScreenPrefs.isPatternEnabled(activity));
        ok.performClick();
        assertTrue(activity.isFinishing());
        assertTrue(LockScreenPrefs.checkPattern(activity, patternView.getPattern()));
        // Only the exact saved sequence passes; the shorter 0, 1 fails the check.
        draw(patternView, 0, 1);
        assertFalse(LockScreenPrefs.checkPattern(activity, patternView.getPattern()));
    }
}
