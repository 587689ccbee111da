package app.hider.lock.app.apphider.hideapps.apphider.applock.services;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.accessibility.AccessibilityEvent;

/**
 * Once the user enables it, reports each app whose activity comes to the front to LockService,
 * which runs it through the same check as the apps it finds by polling usage stats. Windows that
 * are no activity (the keyboard, the notification shade, a dialog) are not reported: they don't
 * mean the user left the app in front.
 */
public class LockAccessibilityService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                && event.getPackageName() != null && isActivity(event)) {
            Intent intent = new Intent(this, LockService.class);
            intent.putExtra(LockService.EXTRA_FOREGROUND_PACKAGE, event.getPackageName().toString());
            startService(intent);
        }
    }

    private boolean isActivity(AccessibilityEvent event) {
        if (event.getClassName() == null) {
            return false;
        }
        try {
            getPackageManager().getActivityInfo(new ComponentName(event.getPackageName().toString(),
                    event.getClassName().toString()), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onInterrupt() {
    }
}
