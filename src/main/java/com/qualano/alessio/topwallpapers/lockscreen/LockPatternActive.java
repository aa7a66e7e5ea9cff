/*
 * Runs the replacement lock screen: an activity that adds its layout to the window manager as a
 * full-screen overlay, with a looping muted video behind a vertical two-page pager. The first page
 * shows notifications and the second shows the pattern. Completing the stored pattern, starting a
 * drag when no pattern is set, or confirming the dialog each set the static lockResult to 1 and
 * finish. onDestroy reads lockResult to tell MyApplication whether the lock stays armed, then
 * removes the overlay. The static activity field lets other code close the screen through
 * finishActivity.
 */
package com.qualano.alessio.topwallpapers.lockscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.background.haloinc.R;
import com.qualano.alessio.topwallpapers.ScalableVideoView;
import com.qualano.alessio.topwallpapers.urls.WallpaperUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class LockPatternActive extends FragmentActivity implements ConfirmDialogFragment.ConfirmDialogListener {

	protected ViewPager2 pager;
	private FragmentStateAdapter pagerAdapter;
	/**
	 * Set in onCreate to the live instance so the static finishActivity can reach it.
	 */
	static Activity activity;
	/**
	 * Shared by the pattern fragment, the pager callback, onConfirm and onDestroy; onCreate and
	 * finishActivity reset it to 0, and each unlock path sets it to 1 before calling finish.
	 */
	public static int lockResult = 0; // 0 = stay locked, 1 = unlocked
	private ScalableVideoView videoView;
	/**
	 * Static and reset in onCreate; it becomes true only once the player is prepared, so onPause
	 * and onResume leave the video alone until it can play.
	 */
	private static boolean videoReady = false;
	WindowManager windowManager;
	RelativeLayout rootLayout;

	/**
	 * Turned off while a pattern is being drawn, so the drag is not taken as a page swipe, and
	 * turned back on after a wrong pattern.
	 */
	private void setSwipeEnabled(boolean swipe) { pager.setUserInputEnabled(swipe); }

	// Finishes the lock activity; returns whether one was active
	public static boolean finishActivity() {
		lockResult = 0;
		if (activity == null) return false;
		activity.finish();
		return true;
	}

	@SuppressLint("MissingPermission")
	private void disableKeyguard() {
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			keyguardManager.requestDismissKeyguard(this, null);
		else
			keyguardManager.newKeyguardLock("keyguard").disableKeyguard();
	}

	private void hideSystemUi() {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

	private class LockPatternPagerAdapter extends FragmentStateAdapter {
		LockPatternPagerAdapter(FragmentActivity fa) {
			super(fa);
		}

		@Override
		public Fragment createFragment(int position) {
			// Page 0 is the notification page and page 1 the pattern page; getItemCount must stay
			// at 2 to match.
			if (position == 0)
				return new NotificationFragment();
			else
				return new PatternFragment();
		}

		@Override
		public int getItemCount() {
			return 2;
		}
	}

	/**
	 * Pattern page. Visibility follows the stored pattern setting: it is set when the view is
	 * built and again in onResume.
	 */
	public static class PatternFragment extends Fragment {

		private PatternLockView patternView;

		@Override
		public void onResume() {
			super.onResume();

			if (LockScreenPrefs.isPatternEnabled(getContext()))
				patternView.setVisibility(View.VISIBLE);
			else
				patternView.setVisibility(View.GONE);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_pattern, container, false);

			patternView = rootView.findViewById(com.background.haloinc.R.id.pattern_lock_view);
			if (LockScreenPrefs.isPatternEnabled(getContext()))
				patternView.setVisibility(View.VISIBLE);
			else
				patternView.setVisibility(View.GONE);

			patternView.setFocusableInTouchMode(true);
			patternView.addPatternLockListener(new PatternLockViewListener() {
				@Override
				public void onCleared() { }

				@Override
				public void onComplete(List<PatternLockView.Dot> pattern) {
					// A match sets lockResult before finishing, so the host's onDestroy releases
					// the lock; a mismatch clears the drawing and lets the user swipe again.
					if (LockScreenPrefs.checkPattern(getContext(), pattern)) {
						lockResult = 1;
						getActivity().finish();
					} else {
						((LockPatternActive) getActivity()).setSwipeEnabled(true);
						patternView.clearPattern();
					}
				}

				// Swiping stays off from the first dot until onComplete restores it on a wrong
				// pattern; the cast assumes the host is LockPatternActive.
				@Override
				public void onStarted() {
					((LockPatternActive) getActivity()).setSwipeEnabled(false);
				}

				@Override
				public void onProgress(List<PatternLockView.Dot> pattern) { }
			});

			return rootView;
		}
	}

	public class FadePageTransformer implements ViewPager2.PageTransformer {
		@Override
		public void transformPage(View page, float position) {
			// Alpha falls linearly with distance from the centre: position 0 gives 1/1.8 ≈
			// 0.5555556, which the check below raises to 1.0, position 0.5 gives about 0.28, and
			// position ±1 gives 0.
			float transformer = ((1 - Math.abs(position)) / 1.8f);
			// The centered page is fully opaque
			if (transformer == 0.5555556f)
				page.setAlpha(1.0f);
			else
				page.setAlpha(transformer);
		}
	}

    @Override
    public void onConfirm(DialogFragment dialog) {
        // Opens the system screen for setting a new device password, then dismisses the keyguard
        // and unlocks this screen the same way a correct pattern does.
        Intent setNewPwdIntent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
        startActivity(setNewPwdIntent);

        disableKeyguard();
        lockResult = 1;
        finish();
    }

    @Override
    public void onCancel(DialogFragment dialog) {

    }

	@Override
	public void onBackPressed() {

		// On the first page Back goes to the framework; on the pattern page it moves up to the
		// notification page.
		if (pager.getCurrentItem() == 0) {
			super.onBackPressed();
		} else {
			// Otherwise, select the previous step.
			pager.setCurrentItem(pager.getCurrentItem() - 1);
		}
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// requestWindowFeature has to run before any content is set, so it comes before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		hideSystemUi();

		videoReady = false;

		WindowManager.LayoutParams lp = null;
		// The overlay type depends on API level: toast on 23 to 25, application overlay on 26 and
		// later, system error below 23. Every branch uses the same flags, including not focusable
		// and fullscreen.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_TOAST, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
		else
			lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);

		windowManager = (WindowManager)this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		rootLayout = new RelativeLayout(getBaseContext());

		// The same params go to the activity window and to the overlay root the layout is inflated
		// into; the pager and video are then found in rootLayout, not in the activity content.
		getWindow().setAttributes(lp);
		View.inflate(this, R.layout.activity_lock_pattern_active, rootLayout);

		try {
			// If the overlay cannot be added, for example without overlay permission, the whole
			// process exits.
			windowManager.addView(rootLayout, lp);

		} catch (Exception e) {
			System.exit(0);
		}


		activity = this;
		lockResult = 0;
		PreferenceManager.getDefaultSharedPreferences(this);

		pager = rootLayout.findViewById(com.background.haloinc.R.id.pager);
		// Keeps the neighbouring page alive, so the pattern page is already built when the user
		// swipes to it.
		pager.setOffscreenPageLimit(1);
		pager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
		pager.setPageTransformer(new FadePageTransformer());
		pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            // Only the start of a drag counts; with no pattern stored, the first drag unlocks
            // before the pattern page is reached.
            @Override
            public void onPageScrollStateChanged(int state) {
                // Without a pattern, swiping unlocks
                if (state == ViewPager2.SCROLL_STATE_DRAGGING)
                    if (!LockScreenPrefs.isPatternEnabled(getApplicationContext())) {
                        lockResult = 1;
                        finish();
                    }
            }
        });

		pagerAdapter = new LockPatternPagerAdapter(this);
		pager.setAdapter(pagerAdapter);

		videoView = rootLayout.findViewById(com.background.haloinc.R.id.videoView);
		setupVideo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// A lockResult still at 0 means the screen closed without an unlock, so the lock stays
		// armed; otherwise it is released and the keyguard dismissed. The overlay added in
		// onCreate is removed in both cases.
		if (lockResult == 0) {
			MyApplication.activateLock();
		}
        else {
            MyApplication.deactivateLock();
            disableKeyguard();
        }
		windowManager.removeView(rootLayout);
		rootLayout.removeAllViews();
	}

	// Consumes all physical button events
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		event.getKeyCode();
		return true;
	}


	@Override
	protected void onPause() {
		// The lock is marked active before the video pauses, whether or not the video is ready.
		MyApplication.activateLock();
		super.onPause();
		if (videoReady)
			videoView.pause();
	}

	@Override
	protected void onResume() {
		MyApplication.activateLockOnResume();
		super.onResume();
		// Restart the video if it was stopped.
		if (videoReady && !videoView.isPlaying())
			videoView.start();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			hideSystemUi();
		} else {
			// Losing focus, as when the notification shade opens, sends the close-system-dialogs
			// broadcast to collapse it over the lock screen.
			Intent closeNotificationIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			sendBroadcast(closeNotificationIntent);
		}
	}

	private void setupVideo() {

		// A failed setDataSource is only logged; the error listener and prepare are still set up
		// afterwards.
		File file = WallpaperUtils.getLockscreenVideoFile(getApplicationContext());
		final Uri uri = Uri.fromFile(file);

		try {
			videoView.setDataSource(getApplicationContext(), uri);
		} catch (IOException e) {
			e.printStackTrace();
		}

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return false;
			}
		});
		videoView.prepare(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Marks the video ready for onPause and onResume, then plays it muted and looping,
				// without keeping the screen on.
				videoReady = true;
				mp.setScreenOnWhilePlaying(false);
				mp.setVolume(0, 0);
				mp.setLooping(true);

				videoView.start();
			}
		});
	}
}
