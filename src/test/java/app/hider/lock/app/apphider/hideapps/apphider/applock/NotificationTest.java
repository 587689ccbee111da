/*
 * Feeds Firebase RemoteMessage bundles straight to the app's messaging service and checks what
 * reaches the shadow NotificationManager. receive(title, body) builds a notification message, and
 * shown() asserts exactly one posted notification and returns it as "title: text".
 */
package app.hider.lock.app.apphider.hideapps.apphider.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import app.hider.lock.app.apphider.hideapps.apphider.applock.services.MyFirebaseNotification;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class NotificationTest extends AppTest {
    /**
     * JUnit builds a new instance for each test method, so every test starts with a newly created
     * service.
     */
    private final MyFirebaseNotification service = Robolectric.buildService(MyFirebaseNotification.class).create().get();
    private final ShadowNotificationManager notifications = shadowOf(app().getSystemService(NotificationManager.class));

    private void receive(Bundle data) {
        service.onMessageReceived(new RemoteMessage(data));
    }

    private void receive(String title, String body) {
        Bundle data = new Bundle();
        // gcm.n.e set to "1" marks the bundle as carrying a notification payload; the data-only
        // test leaves it out.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.notification.title", title);
        data.putString("gcm.notification.body", body);
        receive(data);
    }

    private String shown() {
        // Still exactly one after the second message shows the new notification replaced the first
        // instead of adding one.
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("MyNotification", notification.getChannelId());
        assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());
        return notification.extras.getString(Notification.EXTRA_TITLE) + ": "
                + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    /** A push message shows its notification in channel MyNotification; the next one replaces it. */
    @Test
    public void pushMessageShowsOneNotification() {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app().getPackageName());
        // MESSAGING_EVENT within this package must resolve to this service.
        assertEquals(MyFirebaseNotification.class.getName(),
                app().getPackageManager().resolveService(event, 0).serviceInfo.name);
        assertNotNull(app().getSystemService(NotificationManager.class).getNotificationChannel("MyNotification"));
        receive("Sale", "Half price today");
        assertEquals("Sale: Half price today", shown());
        receive("News", "Version 2 is out");
        assertEquals("News: Version 2 is out", shown());
    }

    /** A data-only message shows nothing. */
    @Test
    public void dataOnlyMessageShowsNothing() {
        Bundle data = new Bundle();
        data.putString("url", "https://example.com");
        receive(data);
        assertEquals(0, notifications.size());
    }
}
