package app.hider.lock.app.apphider.hideapps.apphider.applock.activities;

/**
 * Flags shared between screens: FROM_APP is "1" once the app itself opens a screen or a
 * settings prompt, APP_RESTART is "1" once the battery settings screen was opened.
 */
public class AppConstants {
    public static String FROM_APP = "0";
    public static String APP_RESTART = "0";
}
