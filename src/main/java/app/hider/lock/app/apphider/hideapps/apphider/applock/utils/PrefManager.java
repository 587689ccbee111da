package app.hider.lock.app.apphider.hideapps.apphider.applock.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Ad unit ids fetched at start, in a preferences file of their own.
 */
public class PrefManager {
    private static final String PREFS_NAME = "ad_ids";
    private final SharedPreferences prefs;

    public PrefManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String get_string(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void set_string(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
