package app.hider.lock.app.apphider.hideapps.apphider.applock.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.hider.lock.app.apphider.hideapps.apphider.applock.R;
import app.hider.lock.app.apphider.hideapps.apphider.applock.model.CommLockInfo;
import app.hider.lock.app.apphider.hideapps.apphider.applock.model.MainContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen with two tabs: "Apps" (the lockable apps list, shown first) and "Settings".
 * The app list is loaded through MainPresenter each time the Apps tab is shown.
 */
public class MainActivity extends BaseActivity implements MainContract.View, View.OnClickListener {

    private TextView mTabApps;
    private TextView mTabSettings;
    private MainPresenter mPresenter;
    private boolean mShowingApps = true;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mTabApps = findViewById(R.id.tab_apps);
        mTabSettings = findViewById(R.id.tab_settings);
        updateTabs();
    }

    @Override
    protected void initData() {
        mPresenter = new MainPresenter(this);
        mPresenter.loadAppInfo(this, false);
    }

    @Override
    protected void initAction() {
        mTabApps.setOnClickListener(this);
        mTabSettings.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tab_apps) {
            if (!mShowingApps) {
                mShowingApps = true;
                updateTabs();
                // Reload so the list shows lock changes made since it was last shown.
                mPresenter.loadAppInfo(this, false);
            }
        } else if (v.getId() == R.id.tab_settings) {
            if (mShowingApps) {
                mShowingApps = false;
                updateTabs();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main_container, new SettingFragment())
                        .commit();
            }
        }
    }

    @Override
    public void loadAppInfoSuccess(List<CommLockInfo> infoList) {
        // A result that arrives after the user moved to Settings is dropped.
        if (!mShowingApps) {
            return;
        }
        // Delivered asynchronously, possibly after the activity was stopped; the list is rebuilt
        // from the database anyway, so losing this transaction's state is harmless.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, SysAppFragment.newInstance(new ArrayList<>(infoList)))
                .commitAllowingStateLoss();
    }

    private void updateTabs() {
        int selected = ContextCompat.getColor(this, R.color.icon_yellow_selected);
        int normal = ContextCompat.getColor(this, R.color.white_redis);
        mTabApps.setTextColor(mShowingApps ? selected : normal);
        mTabSettings.setTextColor(mShowingApps ? normal : selected);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
    }
}
