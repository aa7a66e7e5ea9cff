/*
 * Handles Firebase data messages in one of two ways. A message carrying a keys value adds that
 * many keys through KeyManager. Any other message has its image URL downloaded on the spot and is
 * shown as a notification with that picture, which opens MainActivity when tapped. The
 * notification channel is created before each notification on API 26 and later.
 */
package com.qualano.alessio.topwallpapers.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.background.haloinc.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.qualano.alessio.topwallpapers.KeyManager;
import com.qualano.alessio.topwallpapers.MainActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Holds the image of the most recent notification shown.
     */
    Bitmap notificationImage;

    private void showNotification(String message, Bitmap image) {
        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0, every notification uses the same PendingIntent, and FLAG_ONE_SHOT
        // lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, i,
                PendingIntent.FLAG_ONE_SHOT);
        createNotificationChannel(getApplicationContext());
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The channel id must match the one createNotificationChannel registers, or Android 8 and
        // later will not show the notification.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "com.background.haloinc.WALLOOP")
                .setLargeIcon(image)
                .setSmallIcon(R.drawable.notif_icon)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setColor(Color.BLACK)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id of 0 makes each notification replace the one shown before.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    public void createNotificationChannel(Context context) {
        // NotificationChannel exists only on API 26+
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        String CHANNEL_ID = "com.background.haloinc.WALLOOP";
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        CharSequence name = "Halo 3D channel";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
        // Configure the notification channel.
        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        // Registering the same channel id again does not create a second channel, so this can run
        // before every notification.
        notificationManager.createNotificationChannel(channel);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
            // The keys value must be a decimal string; Integer.parseInt throws on anything else.
            if(((String) remoteMessage.getData().get("keys")) != null) {
                new KeyManager(getApplicationContext()).addKeys(Integer.parseInt((String) remoteMessage.getData().get("keys")));
            }else {
                String message = remoteMessage.getData().get("message");
                // The download runs on the thread calling onMessageReceived, before the
                // notification is built.
                notificationImage = downloadBitmap(remoteMessage.getData().get("image"));
                showNotification(message, notificationImage);
            }
    }

    public Bitmap downloadBitmap(String requestUrl) {
        Bitmap image = null;
        try {
            URL url = new URL(requestUrl);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.connect();
            InputStream inputStream = httpURLConnection.getInputStream();
            // decodeStream returns null when the bytes are not an image; any connection or URL
            // error is caught and also yields null, including a missing image URL.
            image = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            httpURLConnection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }
}
