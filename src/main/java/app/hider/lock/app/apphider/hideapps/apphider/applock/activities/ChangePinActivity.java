/*
 * Changes the PIN: initViews hands the PIN pad, its dots and the tip text to NewLockSteps.askPin,
 * whose callback runs only after two matching entries have been saved.
 */
package app.hider.lock.app.apphider.hideapps.apphider.applock.activities;

import android.content.Intent;
import android.os.Bundle;

import app.hider.lock.app.apphider.hideapps.apphider.applock.R;

/**
 * Replaces the PIN with a new 6-digit one typed twice, then returns to MainActivity.
 */
public class ChangePinActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_pin;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        NewLockSteps.askPin(this, findViewById(R.id.pin_lock_view), findViewById(R.id.indicator_dots),
                findViewById(R.id.tip_text), () -> {
                    // The new PIN is already in the "Pin" preferences when this runs, and finish()
                    // stops Back from MainActivity returning here.
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initAction() {
    }
}
