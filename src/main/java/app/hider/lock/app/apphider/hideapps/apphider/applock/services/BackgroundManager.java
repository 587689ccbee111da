package app.hider.lock.app.apphider.hideapps.apphider.applock.services;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Starts and stops the app's services and the alarm that keeps LockService alive. Callers use
 * getInstance().init(context) and then one of the methods; only the application context is kept.
 */
public class BackgroundManager {
    /** The restart alarm fires every minute (the shortest repeat the system allows). */
    private static final long ALARM_INTERVAL = 60 * 1000;
    private static BackgroundManager instance;
    private Context context;

    public static BackgroundManager getInstance() {
        if (instance == null) {
            instance = new BackgroundManager();
        }
        return instance;
    }

    public BackgroundManager init(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    /**
     * True when a service of this app with the given class is running.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void startService(Class<?> serviceClass) {
        context.startService(new Intent(context, serviceClass));
    }

    public void stopService(Class<?> serviceClass) {
        context.stopService(new Intent(context, serviceClass));
    }

    /**
     * Repeating alarm whose broadcast reaches LockRestarterBroadcastReceiver, which starts
     * LockService again when it is not running. Setting it again replaces the earlier one.
     */
    public void startAlarmManager() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + ALARM_INTERVAL, ALARM_INTERVAL, restarterIntent());
    }

    public void stopAlarmManager() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(restarterIntent());
    }

    private PendingIntent restarterIntent() {
        Intent intent = new Intent(context, LockRestarterBroadcastReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
