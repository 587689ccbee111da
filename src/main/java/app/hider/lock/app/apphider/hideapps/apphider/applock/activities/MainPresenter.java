package app.hider.lock.app.apphider.hideapps.apphider.applock.activities;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.hider.lock.app.apphider.hideapps.apphider.applock.model.CommLockInfo;
import app.hider.lock.app.apphider.hideapps.apphider.applock.model.CommLockInfoManager;
import app.hider.lock.app.apphider.hideapps.apphider.applock.model.MainContract;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the app entries on a background thread and hands them to the view on the main thread.
 */
public class MainPresenter implements MainContract.Presenter {

    private MainContract.View mView;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public MainPresenter(MainContract.View view) {
        mView = view;
    }

    /**
     * Loads all entries; the table is first synced with the installed apps when fresh is true or
     * when it is still empty.
     */
    @Override
    public void loadAppInfo(Context context, boolean fresh) {
        load(context, fresh, false);
    }

    /**
     * Loads only the locked entries.
     */
    @Override
    public void loadLockAppInfo(Context context) {
        load(context, false, true);
    }

    private void load(Context context, final boolean fresh, final boolean lockedOnly) {
        final CommLockInfoManager manager = new CommLockInfoManager(context);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<CommLockInfo> infos = manager.getAllCommLockInfos();
                if (fresh || infos.isEmpty()) {
                    manager.instanceCommLockInfoTable();
                    infos = manager.getAllCommLockInfos();
                }
                final List<CommLockInfo> result;
                if (lockedOnly) {
                    result = new ArrayList<>();
                    for (CommLockInfo info : infos) {
                        if (info.isLocked()) {
                            result.add(info);
                        }
                    }
                } else {
                    result = infos;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mView != null) {
                            mView.loadAppInfoSuccess(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Stops pending loads and drops the view so no result is delivered after this.
     */
    @Override
    public void onDestroy() {
        mExecutor.shutdownNow();
        mHandler.removeCallbacksAndMessages(null);
        mView = null;
    }
}
