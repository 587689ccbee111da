/*
 * Shows a lock screen that accepts a six-digit PIN, a drawn pattern or a fingerprint, and acts on
 * a correct entry according to the lock_from extra. initViews builds the three input methods,
 * chooses which one is shown first from stored options, and starts a chain of banner ads with
 * fallbacks. initData reads the extras and wires up the pattern checker, which needs views that
 * initViews has already looked up. All three success paths go through onUnlocked. It either shows
 * an interstitial and waits for a String event on EventBus before opening MainActivity, or it
 * unlocks the package and sends an in-app broadcast that finishes every instance of this screen
 * whose receiver is registered, this one included.
 */
package app.hider.lock.app.apphider.hideapps.apphider.applock.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import app.andrognito.pinlockview.IndicatorDots;
import app.andrognito.pinlockview.PinLockListener;
import app.andrognito.pinlockview.PinLockView;
import app.hider.lock.app.apphider.hideapps.apphider.applock.R;
import app.hider.lock.app.apphider.hideapps.apphider.applock.model.CommLockInfoManager;
import app.hider.lock.app.apphider.hideapps.apphider.applock.utils.LockPatternUtils;
import app.hider.lock.app.apphider.hideapps.apphider.applock.utils.LockPatternView;
import app.hider.lock.app.apphider.hideapps.apphider.applock.utils.LockPatternViewPattern;
import app.hider.lock.app.apphider.hideapps.apphider.applock.utils.MainUtil;
import app.hider.lock.app.apphider.hideapps.apphider.applock.utils.PrefManager;
import app.hider.lock.app.apphider.hideapps.apphider.applock.utils.PreferenceManager;
import app.hider.lock.app.apphider.hideapps.apphider.applock.utils.ads.InterAdsManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainAppUnlockActivity extends BaseActivity {

    private LinearLayout textLayout, finger_lock_view;
    CardView patternLock, pinLock, fingerLock;
    private CommLockInfoManager mLockInfoManager;
    private String actionFrom;
    private TextView mUnlockFailTip,fingerPrintLogin;
    /**
     * Counts wrong patterns of four or more cells. Shorter wrong patterns are not counted, and
     * nothing in this class resets the count, so it keeps growing for the life of the activity.
     */
    private int mFailedPatternAttemptsSinceLastTimeout = 0;
    private CommLockInfoManager mManager;
    /**
     * Holds the activity itself, used as the Context for preference lookups and toasts inside
     * anonymous callbacks, where this would refer to the callback.
     */
    private Activity activity=this;
    private String pkgName;
    private LockPatternViewPattern mPatternViewPattern;
    private ImageView pin_image, pattern_image,finger_print_image;
    private AdView adView;
    private AdManagerAdView adManagerAdView;
    private FrameLayout adContainerView;

    String from;
    SharedPreferences sp;
    SharedPreferences.Editor ed;
    /**
     * Holds the code of the success path that is waiting for the interstitial to finish: 1001 PIN,
     * 1003 pattern, 1004 fingerprint. 0 means nothing is pending. onUnlocked sets it and
     * onMessageEvent clears it.
     */
    private int _adsType = 0;
    private PrefManager prefManager;
    PinLockView mPinLockView;
    IndicatorDots mIndicatorDots;
    PinLockListener mPinLockListener;
    GestureUnlockReceiver mGestureUnlockReceiver;
    @Override
    protected void onStart() {
        // Registering here and unregistering in onStop means onMessageEvent only receives events
        // while the screen is started, so an event posted while it is stopped is not delivered to
        // it.
        super.onStart();
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        prefManager = new PrefManager(getApplicationContext());

        // The PIN is stored under the key "pin" in the "Pin" preferences file, and onComplete
        // compares against that string directly.
        sp = getSharedPreferences("Pin", Context.MODE_PRIVATE);

        ed = sp.edit();
        mLockInfoManager = new CommLockInfoManager(this);

        pkgName = getIntent().getStringExtra("lock_package_name");

        mLockPatternView = findViewById(R.id.pattern_lock_view);
        pinLock = findViewById(R.id.image_card_dialpad);
        patternLock = findViewById(R.id.image_card_pattern);
        fingerLock = findViewById(R.id.image_card_finger);

        mPinLockView = findViewById(R.id.pin_lock_view);
        mIndicatorDots = findViewById(R.id.indicator_dots);
        textLayout = findViewById(R.id.text_layout);
        finger_lock_view = findViewById(R.id.finger_lock_view);

        mPinLockView.attachIndicatorDots(mIndicatorDots);
        // With the length set to six, the view reports completion once six digits are entered, so
        // onComplete receives a six-character string.
        mPinLockView.setPinLength(6);

        mPinLockView.setShowDeleteButton(true);

        pin_image = findViewById(R.id.pin_image);
        pattern_image = findViewById(R.id.pattern_image);
        finger_print_image = findViewById(R.id.finger_print_image);

        mUnlockFailTip = findViewById(R.id.unlock_fail_tip);
        fingerPrintLogin = findViewById(R.id.finger_print_login);

        mPinLockListener = new PinLockListener() {
            @Override
            public void onComplete(String pin) {

                Log.d("TAG", "Pin complete");
                Log.d("TAG", "onPinComplete");

                // Plain string equality against the stored value. A wrong PIN only shows a toast
                // and is not counted, unlike wrong patterns.
                if (pin.equals(sp.getString("pin", ""))) {

                    onUnlocked(1001);

                } else {

                    Toast.makeText(MainAppUnlockActivity.this, "Incorrect PIN", Toast.LENGTH_SHORT).show();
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

        // Sets the starting method by precedence: pattern over PIN, and either of those over
        // fingerprint. For example, with all three options set to 1, all three cards are shown,
        // but only the pattern view is visible and its icon tinted, while the PIN pad and
        // fingerprint view are hidden.
        if (PreferenceManager.getInstance().getPatternOption(activity)==1){
            patternLock.setVisibility(View.VISIBLE);
            mLockPatternView.setVisibility(View.VISIBLE);
            mUnlockFailTip.setVisibility(View.VISIBLE);
            pattern_image.setColorFilter(ContextCompat.getColor(this, R.color.icon_yellow_selected));
        }
        // The PIN card is always shown when this option is on. The pad itself is shown only when
        // pattern is off, because pattern takes the first slot.
        if (PreferenceManager.getInstance().getPinOption(activity)==1){
            pinLock.setVisibility(View.VISIBLE);
            if (PreferenceManager.getInstance().getPatternOption(activity)==1){
                mPinLockView.setVisibility(View.GONE);
            }else {
                mPinLockView.setVisibility(View.VISIBLE);
                textLayout.setVisibility(View.VISIBLE);
                pin_image.setColorFilter(ContextCompat.getColor(this, R.color.icon_yellow_selected));
            }
        }

        if (PreferenceManager.getInstance().getFingerPrintOption(activity)==1){
            fingerLock.setVisibility(View.VISIBLE);
            finger_lock_view.setVisibility(View.VISIBLE);
            fingerPrintLogin.setVisibility(View.VISIBLE);
            // The fingerprint view is made visible just above, then hidden again whenever PIN or
            // pattern is also enabled, so it is the starting method only when it is the sole
            // option.
            if (PreferenceManager.getInstance().getPinOption(activity)==1 || PreferenceManager.getInstance().getPatternOption(activity)==1){
                finger_lock_view.setVisibility(View.GONE);
                fingerPrintLogin.setVisibility(View.GONE);
            }else {
                finger_lock_view.setVisibility(View.VISIBLE);
                fingerPrintLogin.setVisibility(View.VISIBLE);
                finger_print_image.setColorFilter(ContextCompat.getColor(this, R.color.icon_yellow_selected));
            }
        }

        // The initialization callback is empty, and loadBanner is called right after without
        // waiting for it to complete.
        MobileAds.initialize(this, initializationStatus -> {
        });

        adContainerView = findViewById(R.id.adView_container);

        loadBanner();

        from = getIntent().getStringExtra("from");

        TextView text = findViewById(R.id.msgtext);

        BiometricManager biometricManager = BiometricManager.from(MainAppUnlockActivity.this);
        // Only BIOMETRIC_SUCCESS also changes the text colour. Any result not listed here leaves
        // the message text as the layout sets it.
        switch (biometricManager.canAuthenticate()) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                text.setText("You can use the fingerprint sensor to login");
                text.setTextColor(Color.parseColor("#fafafa"));
                break;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                text.setText("This device doesn't have a fingerprint sensor");

                break;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                text.setText("The biometric sensor is currently unavailable");

                break;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                text.setText("Your device doesn't have fingerprint saved,please check your security settings");

                break;
        }
        mGestureUnlockReceiver = new GestureUnlockReceiver();
        IntentFilter f = new IntentFilter();
        f.addAction("finish_unlock_this_app");
        // Not exported, so only broadcasts from this app reach it. onUnlocked sends this same
        // action, which closes this screen and any other registered instance. It is unregistered
        // in onDestroy.
        ContextCompat.registerReceiver(this, mGestureUnlockReceiver, f, ContextCompat.RECEIVER_NOT_EXPORTED);


        Executor executor = ContextCompat.getMainExecutor(this);
        // Uses the main executor, so these callbacks run on the UI thread and can show toasts and
        // call onUnlocked directly.
        final BiometricPrompt myBiometricPrompt = new BiometricPrompt(this, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Also reached when the user presses the Cancel negative button or dismisses the
                // prompt, so the error text appears as a toast in those cases too.
                Toast.makeText(activity, errString + "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                Toast.makeText(getApplicationContext(), "Login Success", Toast.LENGTH_SHORT).show();

                onUnlocked(1004);


            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                Toast.makeText(activity, "Finger Print Doesn't match", Toast.LENGTH_SHORT).show();

            }
        });

        // Each card's handler shows only its own input view and hint, hides the other two, tints
        // its own icon yellow and the other two white. Switching never clears a PIN or pattern
        // that is partly entered.
        pinLock.setOnClickListener(view -> {
            mPinLockView.setVisibility(View.VISIBLE);
            mLockPatternView.setVisibility(View.GONE);
            textLayout.setVisibility(View.VISIBLE);
            finger_lock_view.setVisibility(View.GONE);
            mUnlockFailTip.setVisibility(View.GONE);
            fingerPrintLogin.setVisibility(View.GONE);
            pin_image.setColorFilter(ContextCompat.getColor(this, R.color.icon_yellow_selected));
            pattern_image.setColorFilter(ContextCompat.getColor(this, R.color.white_redis));
            finger_print_image.setColorFilter(ContextCompat.getColor(this, R.color.white_redis));

        });
        patternLock.setOnClickListener(view -> {
            mPinLockView.setVisibility(View.GONE);
            mLockPatternView.setVisibility(View.VISIBLE);
            textLayout.setVisibility(View.GONE);
            finger_lock_view.setVisibility(View.GONE);
            mUnlockFailTip.setVisibility(View.VISIBLE);
            fingerPrintLogin.setVisibility(View.GONE);
            pattern_image.setColorFilter(ContextCompat.getColor(this, R.color.icon_yellow_selected));
            pin_image.setColorFilter(ContextCompat.getColor(this, R.color.white_redis));
            finger_print_image.setColorFilter(ContextCompat.getColor(this, R.color.white_redis));

        });

        fingerLock.setOnClickListener(view -> {
            mPinLockView.setVisibility(View.GONE);
            mLockPatternView.setVisibility(View.GONE);
            textLayout.setVisibility(View.GONE);
            finger_lock_view.setVisibility(View.VISIBLE);
            mUnlockFailTip.setVisibility(View.GONE);
            fingerPrintLogin.setVisibility(View.VISIBLE);
            finger_print_image.setColorFilter(ContextCompat.getColor(this, R.color.icon_yellow_selected));
            pattern_image.setColorFilter(ContextCompat.getColor(this, R.color.white_redis));
            pin_image.setColorFilter(ContextCompat.getColor(this, R.color.white_redis));

            // A new prompt opens on every tap of the fingerprint card. The builder needs a
            // negative button text because no device-credential fallback is allowed.
            BiometricPrompt.PromptInfo promptInfo =
                    new BiometricPrompt.PromptInfo.Builder()
                            .setTitle("AppLock")
                            .setDescription("Use your fingerprint to login ")
                            .setNegativeButtonText("Cancel")
                            .build();

            myBiometricPrompt.authenticate(promptInfo);
        });
    }
    /**
     * First step of a three-step banner chain. If this ad fails to load, loadadxBanner tries
     * another unit, and if that fails, failedBannerAds tries a fixed unit. Each step adds a new
     * view to the container, and the views that failed stay in it.
     */
    private void loadBanner() {
        adView = new AdView(this);
        adContainerView.addView(adView);

        // The unit ID comes from PrefManager under "banner_one". The literal is used when nothing
        // is stored there.
        String bannerId = prefManager.get_string("banner_one", "ca-app-pub-3940256099942544/6300978111");
        adView.setAdUnitId(bannerId);

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);

        // Only onAdFailedToLoad does anything; it moves the chain to its second step.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                loadadxBanner();
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdImpression() {

            }
        });

    }

    /**
     * Second step of the banner chain, using an AdManagerAdView with the unit stored under
     * "fm_banner_one", or the same default literal when nothing is stored.
     */
    private void loadadxBanner() {
        adManagerAdView = new AdManagerAdView(this);
        adContainerView.addView(adManagerAdView);

        String bannerId = prefManager.get_string("fm_banner_one", "ca-app-pub-3940256099942544/6300978111");
        adManagerAdView.setAdUnitId(bannerId);

        // Create an ad request.
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();

        AdSize adSize = getAdSize();
        adManagerAdView.setAdSize(adSize);


        // Start loading the ad in the background.
        adManagerAdView.loadAd(adRequest);
        adManagerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Moves to the last step of the chain.
                failedBannerAds();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });

    }

    /**
     * Last step of the chain. No listener is set, so a failure here ends the chain with no further
     * retry.
     */
    private void failedBannerAds() {
        adManagerAdView = new AdManagerAdView(this);
        adContainerView.addView(adManagerAdView);

        adManagerAdView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");

        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();

        AdSize adSize = getAdSize();
        adManagerAdView.setAdSize(adSize);

        // Start loading the ad in the background.
        adManagerAdView.loadAd(adRequest);

    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner. For example, 1080 px at
     * a density of 2.75 gives 392.7, which the int cast truncates to 392 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get the adaptive ad size for the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void initAction() {

    }

    @Override
    protected void initData() {

        // This manager is the one onUnlocked uses to unlock the package and mark its state.
        mManager = new CommLockInfoManager(this);

        pkgName = getIntent().getStringExtra("lock_package_name");

        // Picks the success path in onUnlocked. Any value other than the three it compares against
        // leaves a correct entry with no effect.
        actionFrom = getIntent().getStringExtra("lock_from");
        // Needs mUnlockFailTip and mLockPatternView, which are assigned in initViews, so initViews
        // must run before this.
        initLockPatternView();

    }

    @Override
    public int getLayoutId() {
        return R.layout.lock_screen_ui;
    }

    private LockPatternView mLockPatternView;

    private LockPatternUtils mLockPatternUtils;

    /**
     * Wraps the pattern view in a LockPatternViewPattern listener and checks each finished pattern
     * against the saved one through LockPatternUtils. A match unlocks with code 1003; a mismatch
     * shows the Wrong display mode and updates the fail hint.
     */
    private void initLockPatternView() {

        mUnlockFailTip.setText(getString(R.string.password_gestrue_tips));
        mLockPatternUtils = new LockPatternUtils(this);
        mPatternViewPattern = new LockPatternViewPattern(mLockPatternView);


        mPatternViewPattern.setPatternListener(new LockPatternViewPattern.onPatternListener() {
            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                boolean matched = mLockPatternUtils.checkPattern(pattern);

                if (matched) {
                    mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                    onUnlocked(1003);

                } else {
                    mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    // Trace: the first wrong pattern of four or more cells makes the count 1 and
                    // retry 3, and the error text is shown. The fourth makes the count 4 and retry
                    // 0, and the text is still shown. From the fifth on, retry is negative and the
                    // text is left as it was. The text never includes the retry number.
                    if (pattern.size() >= 4) {
                        mFailedPatternAttemptsSinceLastTimeout++;
                        int retry = 4 - mFailedPatternAttemptsSinceLastTimeout;
                        if (retry >= 0) {
                            String text = getResources().getString(R.string.password_error_count);
                            mUnlockFailTip.setText(text);
                        }
                    }
                    if (mFailedPatternAttemptsSinceLastTimeout >= 3) {
                        MainUtil.getInstance().getBoolean("AutoRecordPic", false);
                    }
                    // The 500 ms delay leaves the wrong pattern visible in red before it is
                    // cleared. From the fourth counted failure on, it is not cleared, and the
                    // drawn pattern stays on screen.
                    if (mFailedPatternAttemptsSinceLastTimeout < 4) {
                        mLockPatternView.postDelayed(mClearPatternRunnable, 500);
                    }
                }

            }
        });
        mLockPatternView.setOnPatternListener(mPatternViewPattern);
        mLockPatternView.setTactileFeedbackEnabled(true);

    }

    /**
     * What a correct pattern, PIN or fingerprint does; the lock_from extra picks it. From the
     * main lock screen it shows an interstitial first, adsType naming the path. From
     * "lock_from_finish" it unlocks the package, closes every listening unlock screen and
     * finishes. "lock_from_unlock" also marks the package as unlocked before doing the same.
     */
    private void onUnlocked(int adsType) {
        if (actionFrom.equals("lock_from_lock_main_activity")) {
            // Recording the path tells onMessageEvent that a successful unlock is waiting for the
            // interstitial to finish.
            _adsType = adsType;
            InterAdsManager.showInterstitial(MainAppUnlockActivity.this);

        } else if (actionFrom.equals("lock_from_finish")) {
            mManager.unlockCommApplication(pkgName);
            // This activity's own receiver also gets the broadcast, and finish is called directly
            // as well; calling finish again has no further effect.
            sendBroadcast(new Intent("finish_unlock_this_app"));
            finish();

        } else if (actionFrom.equals("lock_from_unlock")) {
            mManager.setIsUnLockThisApp(pkgName, true);
            mManager.unlockCommApplication(pkgName);
            sendBroadcast(new Intent("finish_unlock_this_app"));
            finish();

        }
    }

    /**
     * Posted after a wrong pattern so the grid resets for the next try.
     */
    private Runnable mClearPatternRunnable = new Runnable() {
        @Override
        public void run() {
            mLockPatternView.clearPattern();
        }
    };

    // Opens the main screen once the interstitial shown after a successful unlock is done.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String code) {
        if (code.equals("1") || code.equals("0")) {
            // A "0" or "1" that arrives before any unlock on the main-screen path finds _adsType
            // at 0 and is ignored.
            if (_adsType == 1003 || _adsType == 1001 ||_adsType == 1004) {

                startActivity(new Intent(MainAppUnlockActivity.this, MainActivity.class));
                overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
                // Cleared so a repeated event cannot start MainActivity a second time.
                _adsType = 0;
                finish();

            }

        }
    }
    @Override
    protected void onDestroy() {
        // Marks the shared AppOpenManager as done and cancels its countdown if one is running,
        // before the receiver is released.
        AppOpenManager.getInstance().isDone = true;
        if (AppOpenManager.getInstance().countDownTimer != null){
            AppOpenManager.getInstance().countDownTimer.cancel();
        }
        // Pairs with the registration in initViews.
        unregisterReceiver(mGestureUnlockReceiver);
        super.onDestroy();
    }

    /**
     * Finishes this screen when the in-app action arrives. The filter holds only that action, so
     * the check in onReceive always matches for this registration.
     */
    private class GestureUnlockReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("finish_unlock_this_app")) {
                finish();
            }
        }
    }
}
