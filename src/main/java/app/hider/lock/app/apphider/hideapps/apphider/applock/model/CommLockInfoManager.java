/*
 * Database access for the lock list. instanceCommLockInfoTable brings the apps table in line with
 * the launcher apps installed now, getAllCommLockInfos reads it back as CommLockInfo objects, and
 * the lock and flag methods update single rows by package name. Every method reaches the same
 * SQLite file through DbHelper's single instance. Rows are keyed by package name, so an app
 * appears at most once. An update for a package with no row changes nothing and reports no error.
 */
package app.hider.lock.app.apphider.hideapps.apphider.applock.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.hider.lock.app.apphider.hideapps.apphider.applock.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the apps table: one row per installed launcher app with its lock state.
 * Instances are cheap; they all share one database helper built on the application context.
 */
public class CommLockInfoManager {
    private static final String TABLE = "apps";
    private static final String COL_PACKAGE = "package_name";
    private static final String COL_NAME = "app_name";
    private static final String COL_LOCKED = "is_locked";
    private static final String COL_FAVORITE = "is_favorite";
    private static final String COL_SET_UNLOCK = "is_set_unlock";

    private final Context mContext;
    private final DbHelper mHelper;

    public CommLockInfoManager(Context context) {
        // The application context is kept in place of the one passed in, so a manager made from an
        // activity does not hold that activity, and DbHelper.getInstance sees the same context
        // from every caller.
        mContext = context.getApplicationContext();
        mHelper = DbHelper.getInstance(mContext);
    }

    /**
     * Syncs the table with the installed launcher apps: new apps are added unlocked, names and
     * favourite flags of known ones are refreshed, and uninstalled ones are removed. This app
     * itself is left out.
     */
    public void instanceCommLockInfoTable() {
        PackageManager pm = mContext.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Flag 0 adds no filtering, so every activity that answers a launcher intent is returned,
        // sometimes several per package.
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);

        // One entry per package, even when it has several launcher activities.
        Map<String, String> installed = new LinkedHashMap<>();
        for (ResolveInfo ri : resolveInfos) {
            String pkg = ri.activityInfo.packageName;
            // For a package with several launcher activities the first label wins and the later
            // ones are skipped. This app's own package is never stored, so it cannot be locked
            // through this table.
            if (!pkg.equals(mContext.getPackageName()) && !installed.containsKey(pkg)) {
                installed.put(pkg, ri.loadLabel(pm).toString());
            }
        }
        // Entries are matched against package names, so a listed package that is not installed
        // adds no row.
        List<String> favorites = Arrays.asList(mContext.getResources().getStringArray(R.array.favorite_apps));

        SQLiteDatabase db = mHelper.getWritableDatabase();
        // All inserts and deletes share one transaction, so a failure part-way rolls everything
        // back and the table keeps its previous contents.
        db.beginTransaction();
        try {
            for (Map.Entry<String, String> app : installed.entrySet()) {
                ContentValues values = new ContentValues();
                // The update sets only the name and the favourite flag, so an existing row keeps
                // its lock and is_set_unlock values.
                values.put(COL_NAME, app.getValue());
                values.put(COL_FAVORITE, favorites.contains(app.getKey()) ? 1 : 0);
                int updated = db.update(TABLE, values, COL_PACKAGE + " = ?", new String[]{app.getKey()});
                // Zero rows updated means the package is new, so it is inserted unlocked with both
                // flags 0. CONFLICT_IGNORE turns an insert for a key that already exists into a
                // no-op instead of an error.
                if (updated == 0) {
                    values.put(COL_PACKAGE, app.getKey());
                    values.put(COL_LOCKED, 0);
                    values.put(COL_SET_UNLOCK, 0);
                    db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }
            // Second pass: every stored package missing from the installed map is deleted along
            // with its lock state, so an uninstalled locked app that is later reinstalled comes
            // back unlocked.
            Cursor cursor = db.query(TABLE, new String[]{COL_PACKAGE}, null, null, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    String pkg = cursor.getString(0);
                    if (!installed.containsKey(pkg)) {
                        db.delete(TABLE, COL_PACKAGE + " = ?", new String[]{pkg});
                    }
                }
            } finally {
                cursor.close();
            }
            // Without this call endTransaction rolls every change back, so it must stay the last
            // step inside the try.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * All stored apps, ordered by app name.
     */
    public List<CommLockInfo> getAllCommLockInfos() {
        List<CommLockInfo> infos = new ArrayList<>();
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE,
                new String[]{COL_PACKAGE, COL_NAME, COL_LOCKED, COL_FAVORITE},
                null, null, null, null, COL_NAME + " COLLATE NOCASE");
        try {
            while (cursor.moveToNext()) {
                // Column indexes 0 to 3 follow the order of the projection array above, and any
                // non-zero flag value reads as true.
                infos.add(new CommLockInfo(cursor.getString(0), cursor.getString(1),
                        cursor.getInt(2) != 0, cursor.getInt(3) != 0));
            }
        } finally {
            cursor.close();
        }
        return infos;
    }

    public void lockCommApplication(String packageName) {
        updateFlag(packageName, COL_LOCKED, true);
    }

    public void unlockCommApplication(String packageName) {
        updateFlag(packageName, COL_LOCKED, false);
    }

    public void setIsUnLockThisApp(String packageName, boolean isSetUnLock) {
        updateFlag(packageName, COL_SET_UNLOCK, isSetUnLock);
    }

    public boolean isLockedPackageName(String packageName) {
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE, new String[]{COL_LOCKED},
                COL_PACKAGE + " = ?", new String[]{packageName}, null, null, null);
        try {
            // A package with no row gives false, the same as an unlocked one.
            return cursor.moveToFirst() && cursor.getInt(0) != 0;
        } finally {
            cursor.close();
        }
    }

    private void updateFlag(String packageName, String column, boolean value) {
        ContentValues values = new ContentValues();
        // Booleans are stored as 1 or 0 in INTEGER columns, and if no row has this package name
        // the update changes nothing.
        values.put(column, value ? 1 : 0);
        mHelper.getWritableDatabase().update(TABLE, values, COL_PACKAGE + " = ?", new String[]{packageName});
    }

    /**
     * The app's database; one shared instance per application so every manager uses the same
     * connection (a new application object, as in a fresh test, gets a new helper).
     */
    private static class DbHelper extends SQLiteOpenHelper {
        private static final String DB_NAME = "app_lock.db";
        private static final int DB_VERSION = 1;
        private static DbHelper sInstance;
        private final Context mAppContext;

        /**
         * synchronized so that MainPresenter's background loader and the UI thread cannot build
         * two helpers at the same time.
         */
        static synchronized DbHelper getInstance(Context appContext) {
            // Contexts are compared by identity, so the helper is rebuilt only when the context
            // object differs from the one it was built on.
            if (sInstance == null || sInstance.mAppContext != appContext) {
                sInstance = new DbHelper(appContext);
            }
            return sInstance;
        }

        private DbHelper(Context appContext) {
            super(appContext, DB_NAME, null, DB_VERSION);
            mAppContext = appContext;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // package_name as the primary key makes each package unique, and all three flag
            // columns default to 0.
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + COL_PACKAGE + " TEXT PRIMARY KEY, "
                    + COL_NAME + " TEXT, "
                    + COL_LOCKED + " INTEGER NOT NULL DEFAULT 0, "
                    + COL_FAVORITE + " INTEGER NOT NULL DEFAULT 0, "
                    + COL_SET_UNLOCK + " INTEGER NOT NULL DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
