package app.hider.lock.app.apphider.hideapps.apphider.applock.services;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.hider.lock.app.apphider.hideapps.apphider.applock.activities.MainAppUnlockActivity;
import app.hider.lock.app.apphider.hideapps.apphider.applock.activities.SplashUnlockActivity;
import app.hider.lock.app.apphider.hideapps.apphider.applock.activities.UnlockPinActivity;
import app.hider.lock.app.apphider.hideapps.apphider.applock.model.CommLockInfoManager;
import app.hider.lock.app.apphider.hideapps.apphider.applock.utils.MainUtil;
import app.hider.lock.app.apphider.hideapps.apphider.applock.utils.PreferenceManager;

/**
 * Watches which app is in front and opens a lock screen when a locked app comes up.
 * <p>
 * The app in front comes from usage stats, polled on the main looper, and from
 * LockAccessibilityService through the EXTRA_FOREGROUND_PACKAGE extra; both go through
 * onForegroundPackage. Lock screens open only while the lock is on ("app_lock_state"). An unlock
 * screen marks the app unlocked in the database; the service keeps such apps in mUnlockedPackages
 * and locks them again once another app comes to the front (at once, or "lock_apart_milliseconds"
 * later while "lock_auto_screen_time" is on), when the screen turns off (if "lock_auto_screen" is
 * on) or when the service is destroyed.
 */
public class LockService extends Service {
    /** Package name of the app now in front, sent by LockAccessibilityService. */
    public static final String EXTRA_FOREGROUND_PACKAGE = "foreground_package";
    private static final long POLL_INTERVAL = 500;
    /** How far back usage events are read to find the latest app brought to the front. */
    private static final long EVENTS_WINDOW = 60 * 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private CommLockInfoManager mLockInfoManager;
    private UsageStatsManager mUsageStatsManager;
    private BroadcastReceiver mUnlockReceiver;

    /** The app last seen in front; a lock screen opens only when this changes. */
    private String mForegroundPackage;
    /** Latest result of the usage stats poll; the poll reports only changes of it. */
    private String mPolledPackage;
    /** The app the last lock screen was opened for, until it is known to be unlocked. */
    private String mLockScreenPackage;
    /** Apps unlocked on a lock screen, to be locked again once the user leaves them. */
    private final Set<String> mUnlockedPackages = new HashSet<>();
    /** Unlocked apps the user left, each with its relock due after the relock delay. */
    private final Map<String, Runnable> mPendingRelocks = new HashMap<>();

    private final Runnable mPollRunnable = new Runnable() {
        @Override
        public void run() {
            String pkg = queryForegroundPackage();
            if (pkg != null && !pkg.equals(mPolledPackage)) {
                mPolledPackage = pkg;
                onForegroundPackage(pkg);
            }
            mHandler.postDelayed(this, POLL_INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mLockInfoManager = new CommLockInfoManager(this);
        mUsageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);

        mUnlockReceiver = new UnlockReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("UNLOCK_ACTION");
        filter.addAction("finish_unlock_this_app");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mUnlockReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mUnlockReceiver, filter);
        }
        mHandler.post(mPollRunnable);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_FOREGROUND_PACKAGE)) {
            onForegroundPackage(intent.getStringExtra(EXTRA_FOREGROUND_PACKAGE));
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mPollRunnable);
        unregisterReceiver(mUnlockReceiver);
        relockUnlockedApps();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The one check for an app that came to the front. Nothing happens while the same app stays
     * in front, for this app's own screens (the lock screens among them) or for an app the user
     * unlocked and is back in before its relock is due. Any other app locks the unlocked apps
     * again, and gets a lock screen when it is locked itself and the lock is on.
     */
    void onForegroundPackage(String pkg) {
        if (pkg == null || pkg.equals(mForegroundPackage)) {
            return;
        }
        mForegroundPackage = pkg;
        if (pkg.equals(getPackageName()) || mUnlockedPackages.contains(pkg)) {
            cancelRelock(pkg);
            return;
        }
        if (MainUtil.getInstance().getBoolean("lock_auto_screen_time", false)) {
            relockUnlockedAppsLater(MainUtil.getInstance().getLong("lock_apart_milliseconds", 0));
        } else {
            relockUnlockedApps();
        }
        if (MainUtil.getInstance().getBoolean("app_lock_state") && mLockInfoManager.isLockedPackageName(pkg)) {
            showLockScreen(pkg);
        } else if (pkg.equals(mLockScreenPackage)) {
            // Unlocked on the lock screen opened for it; its broadcast may not have come yet.
            mUnlockedPackages.add(pkg);
            mLockScreenPackage = null;
        }
    }

    /**
     * Package of the latest app brought to the front within EVENTS_WINDOW, or null.
     */
    private String queryForegroundPackage() {
        long now = System.currentTimeMillis();
        UsageEvents events = mUsageStatsManager.queryEvents(now - EVENTS_WINDOW, now);
        UsageEvents.Event event = new UsageEvents.Event();
        String pkg = null;
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            // Same value as ACTIVITY_RESUMED, its name from API 29 on.
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                pkg = event.getPackageName();
            }
        }
        return pkg;
    }

    /**
     * Opens, as a new task, the unlock screen for the lock options that are on: the pattern
     * screen or the PIN screen when that is the only option, the combined screen otherwise.
     */
    private void showLockScreen(String pkg) {
        mLockScreenPackage = pkg;
        PreferenceManager prefs = PreferenceManager.getInstance();
        int pin = prefs.getPinOption(this);
        int pattern = prefs.getPatternOption(this);
        int finger = prefs.getFingerPrintOption(this);
        Class<?> screen;
        if (pattern == 1 && pin == 0 && finger == 0) {
            screen = SplashUnlockActivity.class;
        } else if (pin == 1 && pattern == 0 && finger == 0) {
            screen = UnlockPinActivity.class;
        } else {
            screen = MainAppUnlockActivity.class;
        }
        Intent intent = new Intent(this, screen);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("lock_package_name", pkg);
        intent.putExtra("lock_from", "lock_from_finish");
        startActivity(intent);
    }

    private void relockUnlockedApps() {
        for (String pkg : new HashSet<>(mUnlockedPackages)) {
            relock(pkg);
        }
    }

    /** Each unlocked app is locked again delay ms after the user first left it. */
    private void relockUnlockedAppsLater(long delay) {
        for (String pkg : mUnlockedPackages) {
            if (!mPendingRelocks.containsKey(pkg)) {
                Runnable relock = () -> relock(pkg);
                mPendingRelocks.put(pkg, relock);
                mHandler.postDelayed(relock, delay);
            }
        }
    }

    private void relock(String pkg) {
        cancelRelock(pkg);
        mLockInfoManager.lockCommApplication(pkg);
        mUnlockedPackages.remove(pkg);
    }

    private void cancelRelock(String pkg) {
        Runnable pending = mPendingRelocks.remove(pkg);
        if (pending != null) {
            mHandler.removeCallbacks(pending);
        }
    }

    /**
     * Learns which app an unlock screen let through, and locks the unlocked apps when the
     * screen turns off if the user asked for that.
     */
    private class UnlockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("UNLOCK_ACTION".equals(action)) {
                String pkg = intent.getStringExtra("LOCK_SERVICE_LASTAPP");
                if (pkg != null) {
                    mUnlockedPackages.add(pkg);
                    if (pkg.equals(mLockScreenPackage)) {
                        mLockScreenPackage = null;
                    }
                }
            } else if ("finish_unlock_this_app".equals(action)) {
                // The pattern screens send no package: it is the one the last lock screen was for.
                if (mLockScreenPackage != null) {
                    mUnlockedPackages.add(mLockScreenPackage);
                    mLockScreenPackage = null;
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (MainUtil.getInstance().getBoolean("lock_auto_screen", false)) {
                    relockUnlockedApps();
                    // The app left in front is checked again, so it asks for unlocking anew.
                    mForegroundPackage = null;
                    mPolledPackage = null;
                }
            }
        }
    }
}
