/*
 * Keeps app-wide settings as booleans, strings and longs in one private preferences file, reached
 * through a single lazily made instance. init() must run before any getter or setter, because each
 * one asks the stored application context for the file anew. Writes use apply(), so later reads
 * see the new value at once while the disk write happens afterwards.
 */
package app.hider.lock.app.apphider.hideapps.apphider.applock.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings in the app's private preferences. The application hands in its context
 * through init() at start.
 */
public class MainUtil {
    private static final String PREFS_NAME = "app_lock_settings";
    private static MainUtil instance;
    private static Context appContext;

    public static void init(Context context) {
        // Holds the application context rather than the one passed in, so a screen handed in here
        // is not kept alive.
        appContext = context.getApplicationContext();
    }

    public static MainUtil getInstance() {
        if (instance == null) {
            instance = new MainUtil();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        // A key never written reads as false.
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
