/*
 * Declares the contract between a view that shows a list of CommLockInfo entries and a presenter
 * that loads them, with results handed back through the view's loadAppInfoSuccess callback rather
 * than returned.
 */
package app.hider.lock.app.apphider.hideapps.apphider.applock.model;

import android.content.Context;

import app.hider.lock.app.apphider.hideapps.apphider.applock.activities.BasePresenter;
import app.hider.lock.app.apphider.hideapps.apphider.applock.activities.BaseView;

import java.util.List;

public interface MainContract {
    interface View extends BaseView<Presenter>{
        void loadAppInfoSuccess(List<CommLockInfo> infoList);
    }

    interface Presenter extends BasePresenter{
        void loadAppInfo(Context context,boolean fresh);
        void loadLockAppInfo(Context context);

        void onDestroy();
    }
}
