package app.hider.lock.app.apphider.hideapps.apphider.applock.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.hider.lock.app.apphider.hideapps.apphider.applock.model.CommLockInfoManager;

/**
 * Started service that syncs the apps table with the installed launcher apps on a background
 * thread and then stops itself.
 */
public class LoadAppListService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new CommLockInfoManager(LoadAppListService.this).instanceCommLockInfoTable();
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
