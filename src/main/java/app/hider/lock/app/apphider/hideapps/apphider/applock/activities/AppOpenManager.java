package app.hider.lock.app.apphider.hideapps.apphider.applock.activities;

import android.os.CountDownTimer;

/**
 * Holds the splash countdown. When it runs out while isDone is still false and the splash is still
 * open, the splash moves on to the lock type choice or the unlock screen.
 */
public class AppOpenManager {
    private static final long SPLASH_MILLIS = 3000;
    private static AppOpenManager instance;

    public boolean isDone;
    public CountDownTimer countDownTimer;

    public static AppOpenManager getInstance() {
        if (instance == null) {
            instance = new AppOpenManager();
        }
        return instance;
    }

    public void startSplashCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(SPLASH_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                SplashActivity splash = SplashActivity.getInstance();
                if (!isDone && splash != null && !splash.isFinishing()) {
                    splash.afterGivenPermissionSelectLockOptions();
                }
            }
        };
        countDownTimer.start();
    }
}
