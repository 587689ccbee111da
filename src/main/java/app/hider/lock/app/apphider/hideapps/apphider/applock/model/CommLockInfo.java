/*
 * A value object for one app row: CommLockInfoManager builds it from a database row, and screens
 * pass it to each other as a Parcelable. The lock flag is its only field that can change after
 * construction.
 */
package app.hider.lock.app.apphider.hideapps.apphider.applock.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One installed launcher app as stored in the apps table: whether it is locked and whether it is
 * one of the favourites listed first.
 */
public class CommLockInfo implements Parcelable {
    private String packageName;
    private String appName;
    private boolean isLocked;
    private boolean isFavoriteApp;

    public CommLockInfo(String packageName, String appName, boolean isLocked, boolean isFavoriteApp) {
        this.packageName = packageName;
        this.appName = appName;
        this.isLocked = isLocked;
        this.isFavoriteApp = isFavoriteApp;
    }

    protected CommLockInfo(Parcel in) {
        // Fields are read back in exactly the order writeToParcel writes them: two strings, then
        // the two flags as single bytes. Changing either side alone shifts every later field.
        packageName = in.readString();
        appName = in.readString();
        // Any non-zero byte reads as true, and writeToParcel writes only 0 or 1.
        isLocked = in.readByte() != 0;
        isFavoriteApp = in.readByte() != 0;
    }

    public static final Creator<CommLockInfo> CREATOR = new Creator<CommLockInfo>() {
        @Override
        public CommLockInfo createFromParcel(Parcel in) {
            return new CommLockInfo(in);
        }

        @Override
        public CommLockInfo[] newArray(int size) {
            return new CommLockInfo[size];
        }
    };

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public boolean isLocked() {
        return isLocked;
    }

    /**
     * Changes only this object; the stored lock state is written separately through
     * CommLockInfoManager.
     */
    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public boolean isFavoriteApp() {
        return isFavoriteApp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeByte((byte) (isLocked ? 1 : 0));
        dest.writeByte((byte) (isFavoriteApp ? 1 : 0));
    }
}
