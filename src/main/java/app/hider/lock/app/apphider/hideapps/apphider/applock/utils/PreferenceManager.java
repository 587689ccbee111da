/*
 * Stores three int lock-option statuses (pin, pattern, fingerprint) in the app's private
 * preferences file, named after the package, through one lazily created shared instance. Each
 * setter writes with a synchronous commit, each getter reads back with 0 when the key is absent,
 * and clearPrefs wipes the whole file.
 */
package app.hider.lock.app.apphider.hideapps.apphider.applock.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {
    /**
     * Assigned only by clearPrefs; the other methods open the file afresh from their Context on
     * each call.
     */
    private static SharedPreferences settings;
    private static PreferenceManager instance = null;

    /**
     * Creates the instance on the first call and returns that same one afterwards; it keeps no
     * per-call state, since every method takes its own Context.
     */
    public static PreferenceManager getInstance() {
        if (instance == null) {
            instance = new PreferenceManager();
        }
        return instance;
    }

    public void clearPrefs(Context context) {
        settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Removes every key in the file, the three option statuses included, so each getter
        // returns 0 afterwards.
        editor.clear();
        // commit writes synchronously on the calling thread, so a read right after sees the
        // change.
        editor.commit();
    }

    public void setPinOption(Context context, int status) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putInt("member_pin_status", status);
        editor.commit();
    }

    public int getPinOption(Context context) {
        // Returns 0 when the pin status was never set or after clearPrefs.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getInt("member_pin_status", 0);
    }

    public void setPatternOption(Context context, int status) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putInt("member_pattern_status", status);
        editor.commit();
    }

    public int getPatternOption(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getInt("member_pattern_status", 0);
    }

    public void setFingerPrintOption(Context context, int status) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putInt("member_finger_print_status", status);
        editor.commit();
    }

    public int getFingerPrintOption(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getInt("member_finger_print_status", 0);
    }
}
