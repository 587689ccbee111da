package app.hider.lock.app.apphider.hideapps.apphider.applock.activities;

import android.content.Intent;
import android.os.Bundle;

import app.hider.lock.app.apphider.hideapps.apphider.applock.R;

/**
 * Replaces the unlock pattern with a new one of at least 4 cells drawn twice, then returns to
 * MainActivity.
 */
public class ChangePasswordActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_password;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        NewLockSteps.askPattern(this, findViewById(R.id.pattern_lock_view), findViewById(R.id.tip_text), () -> {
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
