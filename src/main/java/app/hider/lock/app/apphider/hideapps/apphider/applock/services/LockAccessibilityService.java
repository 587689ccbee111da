package app.hider.lock.app.apphider.hideapps.apphider.applock.services;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

/**
 * Once the user enables it, reports each app whose window comes up to LockService, which runs it
 * through the same check as the apps it finds by polling usage stats.
 */
public class LockAccessibilityService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                && event.getPackageName() != null) {
            Intent intent = new Intent(this, LockService.class);
            intent.putExtra(LockService.EXTRA_FOREGROUND_PACKAGE, event.getPackageName().toString());
            startService(intent);
        }
    }

    @Override
    public void onInterrupt() {
    }
}
