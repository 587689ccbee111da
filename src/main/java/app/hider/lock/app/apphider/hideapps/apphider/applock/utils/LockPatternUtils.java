package app.hider.lock.app.apphider.hideapps.apphider.applock.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Saves and checks the unlock pattern. Only a SHA-256 hash of the cell indexes (row * 3 + column,
 * in drawing order) is kept, in the app's private preferences.
 */
public class LockPatternUtils {
    private static final String PREFS_NAME = "LockPattern";
    private static final String KEY_PATTERN = "pattern_hash";

    private final SharedPreferences mPrefs;

    public LockPatternUtils(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveLockPattern(List<LockPatternView.Cell> pattern) {
        mPrefs.edit().putString(KEY_PATTERN, hash(pattern)).apply();
    }

    /** True only when a pattern was saved and this one is the same. */
    public boolean checkPattern(List<LockPatternView.Cell> pattern) {
        String saved = mPrefs.getString(KEY_PATTERN, null);
        return saved != null && saved.equals(hash(pattern));
    }

    private static String hash(List<LockPatternView.Cell> pattern) {
        byte[] indexes = new byte[pattern.size()];
        for (int i = 0; i < indexes.length; i++) {
            LockPatternView.Cell cell = pattern.get(i);
            indexes[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(indexes);
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
