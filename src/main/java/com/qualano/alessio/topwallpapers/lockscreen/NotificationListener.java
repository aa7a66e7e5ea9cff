/*
 * Mirrors the device's active notifications to the rest of the app through local broadcasts. When
 * the listener connects, or a notification is posted or removed, it sends the filtered list of
 * active notifications. Other components can send a command broadcast to ask for the list again or
 * to dismiss one notification. The command receiver is registered in onCreate and unregistered in
 * onDestroy on the same LocalBroadcastManager.
 */
package com.qualano.alessio.topwallpapers.lockscreen;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

public class NotificationListener extends NotificationListenerService {

    private static final String TAG = NotificationListener.class.getSimpleName();

    private void broadcastNotifications() {
        Intent intent = new Intent("com.background.haloinc.NOTIFICATION_LISTENER_DATA");
        try {
            StatusBarNotification[] notifications = this.getActiveNotifications();
            // Null while the listener is not bound: there is nothing to send.
            if (notifications == null) return;
            List<StatusBarNotification> filteredNotifications = new ArrayList<>();
            for (StatusBarNotification notification : notifications) {
                // Skip system notifications and the engine's own notification
                CharSequence title = notification.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE);
                // A notification is kept unless its package is "android" or its title equals the
                // fixed running-engine text; one with no title is always kept.
                if (!"android".equals(notification.getPackageName()) &&
                        !(title != null && "Halo 3D Engine is running".equals(title.toString())))
                {
                    filteredNotifications.add(notification);
                }
            }
            // The whole current set goes out as a parcelable array under "data" each time, as an
            // empty array if everything was filtered out.
            StatusBarNotification[] result = filteredNotifications.toArray(new StatusBarNotification[0]);
            intent.putExtra("data", result);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        } catch (SecurityException e) {
            // Reached when the active notifications cannot be read; nothing is broadcast for this
            // call.
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction("com.background.haloinc.NOTIFICATION_LISTENER_COMMAND");
        commandReceiver = new CommandReceiver();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(commandReceiver, commandFilter);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(commandReceiver);
        super.onDestroy();
    }

    @Override
    public void onListenerConnected() {
        Log.d(TAG, "Listener connected");
        broadcastNotifications();
    }

    @Override
    public void onListenerDisconnected() {
        // requestRebind exists only from API 24; on older versions a disconnect is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationListenerService.requestRebind(new ComponentName(this, NotificationListener.class));
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        broadcastNotifications();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        broadcastNotifications();
    }

    class CommandReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the get_notifications and clear_notification commands are acted on; any other
            // value does nothing.
            if (intent.getStringExtra("command").equals("get_notifications")) {
                broadcastNotifications();
            } else if (intent.getStringExtra("command").equals("clear_notification")) {
                StatusBarNotification notification = intent.getParcelableExtra("data");
                // Dismissal uses the notification key from API 21, otherwise package, tag and id,
                // taken from the StatusBarNotification passed back under "data", for example one
                // from an earlier list.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cancelNotification(notification.getKey());
                } else {
                    cancelNotification(notification.getPackageName(), notification.getTag(), notification.getId());
                }
            }
        }
    }

    private CommandReceiver commandReceiver;

}
