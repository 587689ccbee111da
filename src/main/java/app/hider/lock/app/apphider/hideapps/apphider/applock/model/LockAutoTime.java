/*
 * Holds one relock delay option, a display title and a delay in milliseconds, and can be passed
 * between Android components as a Parcelable.
 */
package app.hider.lock.app.apphider.hideapps.apphider.applock.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A relock delay choice: the title shown to the user and the delay in milliseconds.
 */
public class LockAutoTime implements Parcelable {
    private final String title;
    private final long time;

    public LockAutoTime(String title, long time) {
        this.title = title;
        this.time = time;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, title then time. If either side
     * changes order, the values are read back wrongly.
     */
    protected LockAutoTime(Parcel in) {
        title = in.readString();
        time = in.readLong();
    }

    /**
     * Parcel uses this to rebuild instances and arrays when the object is unparcelled.
     */
    public static final Creator<LockAutoTime> CREATOR = new Creator<LockAutoTime>() {
        @Override
        public LockAutoTime createFromParcel(Parcel in) {
            return new LockAutoTime(in);
        }

        @Override
        public LockAutoTime[] newArray(int size) {
            return new LockAutoTime[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public long getTime() {
        return time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeLong(time);
    }
}
