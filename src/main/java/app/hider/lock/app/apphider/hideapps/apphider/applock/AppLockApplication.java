/*
 * Process-wide startup: it prepares MainUtil before any screen runs, and on Android 8 and later it
 * registers the notification channel each time the process starts.
 */
package app.hider.lock.app.apphider.hideapps.apphider.applock;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import app.hider.lock.app.apphider.hideapps.apphider.applock.utils.MainUtil;

public class AppLockApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // MainUtil is set up first because screens such as SetPinPatternFingerPrintActivity call
        // MainUtil.getInstance() to store their flags.
        MainUtil.init(this);
        // MyFirebaseNotification posts to this channel; from Android 8 on it must exist first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("MyNotification", "MyNotification", NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }
}
