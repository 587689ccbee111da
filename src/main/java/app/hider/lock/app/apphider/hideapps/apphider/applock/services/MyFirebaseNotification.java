/*
 * Turns incoming Firebase Cloud Messaging messages into local notifications: onMessageReceived
 * drops messages without a notification payload, then passes that payload's title and body to
 * showNotification, which builds and posts one.
 */
package app.hider.lock.app.apphider.hideapps.apphider.applock.services;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.hider.lock.app.apphider.hideapps.apphider.applock.R;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseNotification extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Data-only messages carry no notification payload
        if (remoteMessage.getNotification() == null) {
            return;
        }
        String msg = remoteMessage.getNotification().getBody();
        Log.d("TAG", "onMessageReceived: url is "+msg);
        showNotification(remoteMessage.getNotification().getTitle(),remoteMessage.getNotification().getBody());
    }

    private void showNotification(String title, String msg){
        // On Android 8 and later the notification appears only if a channel with the id
        // "MyNotification" has been registered on the device.
        NotificationCompat.Builder builder = new NotificationCompat
                .Builder(this, "MyNotification")
                .setAutoCancel(true)
                .setContentText(msg)
                .setContentTitle(title)
                .setSmallIcon(R.mipmap.ic_launcher);
        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        // The fixed id 1 means each new message replaces the notification posted for the previous
        // one instead of stacking alongside it.
        manager.notify(1, builder.build());
    }
}
