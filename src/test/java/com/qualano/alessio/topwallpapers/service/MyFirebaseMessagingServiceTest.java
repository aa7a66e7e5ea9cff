/*
 * Checks that MyFirebaseMessagingService, built and created through Robolectric, acts on push
 * payloads handed to onMessageReceived. A keys entry changes the total that KeyManager reports,
 * and a message with an image posts one notification that carries the text and a picture.
 * ContentServer.start is given the stubs/content folder before any message is handled.
 */
package com.qualano.alessio.topwallpapers.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.qualano.alessio.topwallpapers.KeyManager;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The host starts the messaging service and hands it each push message. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * Arguments are read as key and value pairs into the Bundle that RemoteMessage wraps, so
     * push("keys", "5") puts a single entry; an odd count throws ArrayIndexOutOfBoundsException at
     * the last key.
     */
    private static RemoteMessage push(String... entries) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < entries.length; i += 2) {
            bundle.putString(entries[i], entries[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    @Test
    public void keysPushAddsKeysAndAnyOtherShowsItsMessageAndPicture() throws Exception {
        ContentServer.start(new File("stubs/content"));
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(push("keys", "5"));
        // After a keys push of 5, a fresh KeyManager on the same service must read a total of
        // 1004.
        assertEquals(1004, new KeyManager(service).getKeys());

        service.onMessageReceived(push("message", "New wallpapers!", "image", "https://i.imgur.com/walloop.png"));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must exist, so the earlier keys push must not have posted one.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("New wallpapers!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The image entry must end up as the expanded picture, 160 pixels wide, and the
        // notification must also carry a large icon.
        Bitmap picture = notification.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(160, picture.getWidth());
        assertTrue(notification.getLargeIcon() != null);
    }
}
