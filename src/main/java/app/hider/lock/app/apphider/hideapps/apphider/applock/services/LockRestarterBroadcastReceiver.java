package app.hider.lock.app.apphider.hideapps.apphider.applock.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the repeating alarm of BackgroundManager and SplashActivity's broadcast when it is
 * destroyed. Starts LockService when it is not running; SplashActivity's broadcast (extra "type"
 * = "accessservice") also starts LockAccessibilityService.
 */
public class LockRestarterBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BackgroundManager manager = BackgroundManager.getInstance().init(context);
        if (!manager.isServiceRunning(LockService.class)) {
            manager.startService(LockService.class);
        }
        if ("accessservice".equals(intent.getStringExtra("type"))) {
            manager.startService(LockAccessibilityService.class);
        }
    }
}
