/*
 * Asks for a 6-digit PIN before opening the locked app named by the "lock_package_name" extra,
 * comparing the entry with the PIN saved under "pin" in the "Pin" preferences. On a match it
 * records the unlock time and package in MainUtil, broadcasts UNLOCK_ACTION within this app with
 * the same values, unlocks the package through CommLockInfoManager and finishes. A wrong PIN only
 * shows a toast, and with no PIN saved the screen closes at once. A receiver that exists from
 * onCreate to onDestroy also closes the screen on "finish_unlock_this_app".
 */
package app.hider.lock.app.apphider.hideapps.apphider.applock.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.andrognito.pinlockview.IndicatorDots;
import app.andrognito.pinlockview.PinLockListener;
import app.andrognito.pinlockview.PinLockView;
import app.hider.lock.app.apphider.hideapps.apphider.applock.R;
import app.hider.lock.app.apphider.hideapps.apphider.applock.model.CommLockInfoManager;
import app.hider.lock.app.apphider.hideapps.apphider.applock.utils.MainUtil;

public class UnlockPinActivity extends AppCompatActivity {
    PinLockView mPinLockView;
    PinLockListener mPinLockListener;
    IndicatorDots mIndicatorDots;

    private CommLockInfoManager mLockInfoManager;
    GestureUnlockReceiver mGestureUnlockReceiver;
    SharedPreferences sp;
    SharedPreferences.Editor ed;
    String pkgName;
    TextView currentTxt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_pin);
        sp = getSharedPreferences("Pin", MODE_PRIVATE);
        ed = sp.edit();
        mLockInfoManager = new CommLockInfoManager(UnlockPinActivity.this);
        pkgName = getIntent().getStringExtra("lock_package_name");
        Log.d("TAG", "onCreate:package is  "+pkgName);

        mPinLockView = findViewById(R.id.pin_lock_view);
        mIndicatorDots = findViewById(R.id.indicator_dots);


        mPinLockView.attachIndicatorDots(mIndicatorDots);
        // With length 6, onComplete fires once six digits are entered.
        mPinLockView.setPinLength(6);

        mGestureUnlockReceiver = new GestureUnlockReceiver();
        IntentFilter gestureFilter = new IntentFilter();
        gestureFilter.addAction("finish_unlock_this_app");
        // Registered here and unregistered in onDestroy, so it can close this screen at any point
        // while the activity exists.
        registerReceiver(mGestureUnlockReceiver, gestureFilter);

        mPinLockListener = new PinLockListener() {
            @Override
            public void onComplete(String pin) {
                Log.d("TAG", "Pin complete");
                // When no PIN has been saved, the stored value equals the default, and the screen
                // closes without unlocking anything.
                if (sp.getString("pin", "").equals("")) {
                    Toast.makeText(UnlockPinActivity.this, "Create New Pin First", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

                if (pin.equals(sp.getString("pin",""))) {

                    Log.d("TAG", "unlock app");

                    // Stores the unlock time and package through MainUtil before the broadcast;
                    // the broadcast reads the clock again, so its time may differ by a few
                    // milliseconds.
                    MainUtil.getInstance().putLong("lock_curr_milliseconds", System.currentTimeMillis());
                    MainUtil.getInstance().putString("last_load_package_name", pkgName);

                    // Tell the lock service which app was just unlocked and when
                    Intent intent = new Intent("UNLOCK_ACTION");
                    // setPackage restricts delivery to receivers inside this app.
                    intent.setPackage(getPackageName());
                    intent.putExtra("LOCK_SERVICE_LASTTIME", System.currentTimeMillis());
                    intent.putExtra("LOCK_SERVICE_LASTAPP", pkgName);
                    sendBroadcast(intent);

                    Toast.makeText(UnlockPinActivity.this, "App open...", Toast.LENGTH_SHORT).show();
                    // The package is unlocked before finish(), so the state is updated by the time
                    // this screen closes.
                    mLockInfoManager.unlockCommApplication(pkgName);
                    finish();

                }
                else {
                    // The activity stays open after a mismatch so the user can try again.
                    Toast.makeText(UnlockPinActivity.this, "Incorrect Pass", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onEmpty() {
                Log.d("TAG", "Pin empty");
            }

            @Override
            public void onPinChange(int pinLength, String intermediatePin) {
                Log.d("TAG", "Pin changed, new length " + pinLength);
            }
        };
        mPinLockView.setPinLockListener(mPinLockListener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver is not left registered after
        // the activity is gone.
        unregisterReceiver(mGestureUnlockReceiver);
    }

    /**
     * Inner class, so finish() here closes the enclosing activity; the action check matches the
     * single action in its filter.
     */
    private class GestureUnlockReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("finish_unlock_this_app")) {
                finish();
            }
        }
    }
}
