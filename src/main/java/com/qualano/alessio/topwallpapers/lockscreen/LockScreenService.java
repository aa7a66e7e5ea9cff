package com.qualano.alessio.topwallpapers.lockscreen;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationCompat;

import com.background.haloinc.R;

/**
 * Runs in the foreground, with an ongoing notification, while the lock screen is on. Each time the
 * screen turns off it brings up LockPatternActive, and it listens to the call state through
 * CallStateLockListener.
 */
public class LockScreenService extends Service {

    private static final String CHANNEL_ID = "com.background.haloinc.LOCKSCREEN";
    private static final int NOTIFICATION_ID = 1;

    /**
     * Static, so it outlives a stop made by the listener itself during a call: the idle state then
     * starts the service again.
     */
    private static CallStateLockListener callStateLockListener;

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (LockScreenPrefs.isLockScreenEnabled(context)) {
                Intent lockIntent = new Intent(context, LockPatternActive.class);
                // Started from a service, so it needs a task of its own.
                lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(lockIntent);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(NOTIFICATION_ID, buildNotification());

        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

        if (callStateLockListener == null) {
            callStateLockListener = new CallStateLockListener(getApplicationContext());
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(callStateLockListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        // The flag is set only when CallStateLockListener stopped the service for a call; the
        // listener then stays to bring it back when the call ends.
        if (!MyApplication.isServiceStoppedForCall() && callStateLockListener != null) {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(callStateLockListener, PhoneStateListener.LISTEN_NONE);
            callStateLockListener = null;
        }
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Its title is the engine notice that NotificationListener leaves off the lock screen.
     */
    private Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.pref_lockscreen_enabled), NotificationManager.IMPORTANCE_MIN));
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.notif_icon)
                .setContentTitle("Halo 3D Engine is running")
                .setContentText(getString(R.string.pref_lockscreen_enabled_summary))
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .build();
    }
}
