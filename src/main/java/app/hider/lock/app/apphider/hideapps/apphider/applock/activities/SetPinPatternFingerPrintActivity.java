/*
 * Runs the setup steps chosen by two PreferenceManager options. initData starts the PIN step when
 * getPinOption is 1 and otherwise goes straight to afterPinStep, which asks for a pattern when
 * getPatternOption is 1 and otherwise calls done. Each step swaps which views are visible and
 * passes the next step to NewLockSteps as its callback, so the order is always PIN, then pattern,
 * then done. When neither option is 1, done runs at once from initData.
 */
package app.hider.lock.app.apphider.hideapps.apphider.applock.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.andrognito.pinlockview.IndicatorDots;
import app.andrognito.pinlockview.PinLockView;
import app.hider.lock.app.apphider.hideapps.apphider.applock.R;
import app.hider.lock.app.apphider.hideapps.apphider.applock.utils.LockPatternView;
import app.hider.lock.app.apphider.hideapps.apphider.applock.utils.MainUtil;
import app.hider.lock.app.apphider.hideapps.apphider.applock.utils.PreferenceManager;

/**
 * Creates the lock types chosen on the splash screen: first the PIN, then the pattern, each
 * entered twice. Fingerprint needs nothing here. When all are done the app counts as set up
 * ("is_lock" false), the lock is on ("app_lock_state") and MainActivity opens.
 */
public class SetPinPatternFingerPrintActivity extends BaseActivity {

    private TextView mTip;
    private IndicatorDots mIndicatorDots;
    private PinLockView mPinLockView;
    private LockPatternView mLockPatternView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_set_pin_pattern;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mTip = findViewById(R.id.tip_text);
        mIndicatorDots = findViewById(R.id.indicator_dots);
        mPinLockView = findViewById(R.id.pin_lock_view);
        mLockPatternView = findViewById(R.id.pattern_lock_view);
    }

    @Override
    protected void initData() {
        // Any value other than 1 skips the PIN; for example, a PIN option of 0 with a pattern
        // option of 1 shows only the pattern view.
        if (PreferenceManager.getInstance().getPinOption(this) == 1) {
            showPinStep();
        } else {
            afterPinStep();
        }
    }

    @Override
    protected void initAction() {
    }

    private void showPinStep() {
        mIndicatorDots.setVisibility(View.VISIBLE);
        mPinLockView.setVisibility(View.VISIBLE);
        mLockPatternView.setVisibility(View.GONE);
        // afterPinStep runs only after two matching PINs were saved, and a mismatch restarts
        // inside askPin without ever reaching it.
        NewLockSteps.askPin(this, mPinLockView, mIndicatorDots, mTip, this::afterPinStep);
    }

    private void afterPinStep() {
        if (PreferenceManager.getInstance().getPatternOption(this) == 1) {
            mIndicatorDots.setVisibility(View.GONE);
            mPinLockView.setVisibility(View.GONE);
            mLockPatternView.setVisibility(View.VISIBLE);
            NewLockSteps.askPattern(this, mLockPatternView, mTip, this::done);
        } else {
            done();
        }
    }

    private void done() {
        // This screen writes both flags only after every chosen step has succeeded, so leaving it
        // earlier leaves them unchanged.
        MainUtil.getInstance().putBoolean("is_lock", false);
        MainUtil.getInstance().putBoolean("app_lock_state", true);
        startActivity(new Intent(this, MainActivity.class));
        // finish() removes the setup screen, so Back from MainActivity cannot reopen the setup
        // steps.
        finish();
    }
}
