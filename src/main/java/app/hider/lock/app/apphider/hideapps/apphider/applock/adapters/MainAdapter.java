/*
 * Shows the lockable apps. setLockInfos replaces the rows, and onBindViewHolder fills each row
 * from its CommLockInfo and wires the checkbox to the screen's listener. changeItemLockStatus
 * takes a CommLockInfoManager and writes the checkbox's new state to the database, the entry and
 * the row label. The adapter holds no manager of its own.
 */
package app.hider.lock.app.apphider.hideapps.apphider.applock.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.hider.lock.app.apphider.hideapps.apphider.applock.R;
import app.hider.lock.app.apphider.hideapps.apphider.applock.model.CommLockInfo;
import app.hider.lock.app.apphider.hideapps.apphider.applock.model.CommLockInfoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * App rows with icon, name, lock status and a lock checkbox. The first favouriteCount rows are
 * labelled as favourites. A checkbox tap is passed to the OnLockItemClick listener after the
 * checkbox has toggled.
 */
public class MainAdapter extends RecyclerView.Adapter<MainAdapter.LockViewHolder> {

    public interface OnLockItemClick {
        /**
         * status is the row's own TextView, passed so the listener can change the label without
         * rebinding the row.
         */
        void onClick(CheckBox checkBox, CommLockInfo info, int position, TextView status);
    }

    private final Context mContext;
    private final PackageManager mPackageManager;
    private final int mFavouriteCount;
    private final OnLockItemClick mListener;
    /**
     * The list starts empty so getItemCount is 0 before setLockInfos, and the list given later is
     * kept by reference, not copied.
     */
    private List<CommLockInfo> mLockInfos = new ArrayList<>();

    public MainAdapter(Context context, int favouriteCount, OnLockItemClick listener) {
        mContext = context;
        mPackageManager = context.getPackageManager();
        mFavouriteCount = favouriteCount;
        mListener = listener;
    }

    public void setLockInfos(List<CommLockInfo> lockInfos) {
        mLockInfos = lockInfos;
        // Every visible row is rebound, since the new list can differ from the old one in size and
        // order.
        notifyDataSetChanged();
    }

    /**
     * Stores the checkbox's state as the app's lock state and updates the entry and its status
     * text to match.
     */
    public void changeItemLockStatus(CheckBox checkBox, CommLockInfo info, int position, TextView status,
                                     CommLockInfoManager manager) {
        // The checkbox has already toggled when the click arrives, so isChecked() is the state the
        // user wants; for example, ticking an unlocked app gives true and locks it.
        boolean locked = checkBox.isChecked();
        if (locked) {
            manager.lockCommApplication(info.getPackageName());
        } else {
            manager.unlockCommApplication(info.getPackageName());
        }
        // The in-memory entry is updated too, so a later rebind of this row shows the new state
        // without reloading from the database.
        info.setLocked(locked);
        status.setText(statusText(locked));
    }

    @NonNull
    @Override
    public LockViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_main_list, parent, false);
        return new LockViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final LockViewHolder holder, final int position) {
        final CommLockInfo info = mLockInfos.get(position);
        try {
            holder.icon.setImageDrawable(mPackageManager.getApplicationIcon(info.getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            // An app uninstalled since the list was loaded has no icon to load, so the system's
            // default activity icon is shown instead.
            holder.icon.setImageDrawable(mPackageManager.getDefaultActivityIcon());
        }
        holder.name.setText(info.getAppName());
        holder.status.setText(statusText(info.isLocked()));
        // The label goes by position only, not by isFavoriteApp: with favouriteCount 3, rows 0 to
        // 2 show it and rows from 3 onward hide it.
        holder.favourite.setVisibility(position < mFavouriteCount ? View.VISIBLE : View.GONE);
        // A recycled row still carries the previous app's checkbox state, so the state is set from
        // the entry on every bind.
        holder.checkBox.setChecked(info.isLocked());
        // The listener is replaced on each bind, so a recycled row reports its current entry and
        // position rather than those of the app it showed before.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(holder.checkBox, info, position, holder.status);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mLockInfos.size();
    }

    private static String statusText(boolean locked) {
        return locked ? "Locked" : "Unlocked";
    }

    static class LockViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView status;
        final TextView favourite;
        final CheckBox checkBox;

        LockViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.app_icon);
            name = itemView.findViewById(R.id.app_name);
            status = itemView.findViewById(R.id.app_status);
            favourite = itemView.findViewById(R.id.app_favourite);
            checkBox = itemView.findViewById(R.id.checkbox_app_lock);
        }
    }
}
