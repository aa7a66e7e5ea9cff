/*
 * Builds the lock screen settings from an XML resource and wires its entries to click handlers.
 * The lock screen switch starts or stops LockScreenService and stores the flag. The pattern switch
 * either turns the pattern off directly or opens PatternLockscreenActivity to record one, and
 * another entry opens the system password screen. updateSwitches shows the stored preferences on
 * creation and on every resume, such as after returning from pattern setup. An autostart entry is
 * added only when a vendor screen resolves on the device.
 */
package com.qualano.alessio.topwallpapers.lockscreen;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreference;

import com.qualano.alessio.topwallpapers.urls.WallpaperUtils;

public class LockscreenSettingsFragment extends PreferenceFragmentCompat {

	private SwitchPreference lockscreenSwitch;
	private SwitchPreference patternSwitch;

	private void updateSwitches() {
        // When the lock screen is off and no video file exists, setEnabled(false) is called in
        // place of setChecked(false).
        if (LockScreenPrefs.isLockScreenEnabled(getContext()))
        	lockscreenSwitch.setChecked(true);
        else if (WallpaperUtils.getLockscreenVideoFile(getContext()).exists())
            lockscreenSwitch.setChecked(false);
		else
			lockscreenSwitch.setEnabled(false);

        // The pattern switch follows the stored flag on every call, so a pattern saved in
        // PatternLockscreenActivity shows as on once the fragment resumes.
        if (LockScreenPrefs.isPatternEnabled(getContext()))
        	patternSwitch.setChecked(true);
        else
        	patternSwitch.setChecked(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		updateSwitches();
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		setPreferencesFromResource(com.background.haloinc.R.xml.lock_screen_settings, rootKey);

		final PreferenceGroup preferenceScreen = getPreferenceScreen();

		lockscreenSwitch = findPreference("lockscreen_enabled");
		// The handler toggles the stored flag, not the switch state; the service is stopped before
		// the flag is cleared and started after it is set.
		lockscreenSwitch.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Context context = getContext();

				if (LockScreenPrefs.isLockScreenEnabled(context)) {
					// Disable Immediately
					context.stopService(new Intent(context, LockScreenService.class));
					LockScreenPrefs.setLockScreenEnabled(context, false);
				}
				else {
					LockScreenPrefs.setLockScreenEnabled(context, true);
					// From API 26 the service has to be started as a foreground service.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						context.startForegroundService(new Intent(context, LockScreenService.class));
					} else {
						context.startService(new Intent(context, LockScreenService.class));
					}
				}

				return true;
			}
		});

		findPreference("disable_android_lockscreen").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent setNewPwdIntent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
				LockscreenSettingsFragment.this.startActivity(setNewPwdIntent);

				return true;
			}
		});

		patternSwitch = findPreference("pattern_lockscreen");
		updateSwitches();
		patternSwitch.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Context context = getContext();

				// Turning the pattern on sets no flag here: the recording activity opens, and
				// updateSwitches in onResume later shows whatever was stored.
				if (LockScreenPrefs.isPatternEnabled(context)) {
					// Disable Immediately
					LockScreenPrefs.setPatternEnabled(context, false);
				}
				else {
					Intent intent = new Intent(getContext(), PatternLockscreenActivity.class);
					LockscreenSettingsFragment.this.startActivity(intent);
				}
				return true;
			}
		});

		// Offer the vendor's autostart settings where such a screen exists
		try {
			final Intent intent = new Intent();

			// The manufacturer is matched case-insensitively against a few vendor names, each
			// mapped to the component of its autostart screen.
			String manufacturer = Build.MANUFACTURER;

			if ("xiaomi".equalsIgnoreCase(manufacturer)) {
				intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
			} else if ("oppo".equalsIgnoreCase(manufacturer)) {
				intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
			} else if ("vivo".equalsIgnoreCase(manufacturer)) {
				intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
			} else if ("Letv".equalsIgnoreCase(manufacturer)) {
				intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
			} else if ("Honor".equalsIgnoreCase(manufacturer)) {
				intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
			}

			// The entry appears only if that component resolves, so a device without the screen
			// gets none; any exception in this block is swallowed and the screen stays without it.
			if (getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
				Preference autoStart = new Preference(getContext());
				autoStart.setKey("allow_autostart");
				autoStart.setTitle(getString(com.background.haloinc.R.string.allow_autostart));
				autoStart.setSummary(getString(com.background.haloinc.R.string.allow));
				autoStart.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						LockscreenSettingsFragment.this.startActivity(intent);
						return true;
					}
				});
				preferenceScreen.addPreference(autoStart);
			}
		} catch (Exception e) {
		}
	}
}
