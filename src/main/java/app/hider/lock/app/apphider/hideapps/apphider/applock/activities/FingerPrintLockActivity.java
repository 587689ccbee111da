/*
 * Puts a fingerprint gate in front of MainActivity. initViews builds the prompt and its callback,
 * initData shows the prompt at once, and initAction lets the button show it again after it was
 * dismissed. The prompt is ready for that first authenticate call only because BaseActivity runs
 * initViews before initData.
 */
package app.hider.lock.app.apphider.hideapps.apphider.applock.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import app.hider.lock.app.apphider.hideapps.apphider.applock.R;

/**
 * Confirms the user's fingerprint with the system prompt as soon as the screen opens; the button
 * asks again. Success returns to MainActivity, an error or Cancel shows the error text.
 */
public class FingerPrintLockActivity extends BaseActivity {

    private BiometricPrompt mBiometricPrompt;
    private BiometricPrompt.PromptInfo mPromptInfo;

    @Override
    public int getLayoutId() {
        return R.layout.activity_finger_print_lock;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The main-thread executor makes the callbacks run on the UI thread, so the Toast and
        // startActivity calls inside them are made from there.
        mBiometricPrompt = new BiometricPrompt(this, ContextCompat.getMainExecutor(this),
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);
                        // Nothing retries after an error, so the screen stays open until the
                        // button is pressed. A single finger that is not recognised does not
                        // arrive here, because the system prompt stays up for another try.
                        Toast.makeText(FingerPrintLockActivity.this, errString, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);
                        startActivity(new Intent(FingerPrintLockActivity.this, MainActivity.class));
                        // finish() takes this gate off the back stack, so Back from MainActivity
                        // does not show the prompt again.
                        finish();
                    }
                });
        // A negative button text is required when device credentials aren't allowed.
        mPromptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("AppLock")
                .setDescription("Use your fingerprint to confirm")
                .setNegativeButtonText("Cancel")
                .build();
    }

    @Override
    protected void initData() {
        mBiometricPrompt.authenticate(mPromptInfo);
    }

    @Override
    protected void initAction() {
        findViewById(R.id.btn_authenticate).setOnClickListener(v -> mBiometricPrompt.authenticate(mPromptInfo));
    }
}
