/*
 * Presents the lock pattern that guards the app, and for locked packages, and acts on the result
 * depending on the "lock_from" extra. initViews finds the pattern view, and initData reads the
 * package name and origin and wires the pattern listener. A correct pattern started from the main
 * lock shows an interstitial, and MainActivity opens only once an EventBus string message "0" or
 * "1" arrives while _adsType is 1003. The other origins unlock the package through
 * CommLockInfoManager, broadcast "finish_unlock_this_app" and close. EventBus is registered only
 * between onStart and onStop, so messages sent while the screen is stopped are not handled here.
 */
package app.hider.lock.app.apphider.hideapps.apphider.applock.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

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
import app.hider.lock.app.apphider.hideapps.apphider.applock.utils.ads.InterAdsManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashUnlockActivity  extends BaseActivity {

    private Activity activity = SplashUnlockActivity.this;

    private LockPatternViewPattern mPatternViewPattern;
    private PrefManager prefManager;
    private LockPatternUtils mLockPatternUtils;
    private LockPatternView mLockPatternView;
    private  String actionFrom;
    /**
     * Counts wrong patterns of at least four cells for this activity instance; shorter tries are
     * shown as wrong but not counted.
     */
    private int mFailedPatternAttemptsSinceLastTimeout = 0;
    private String pkgName;
    private CommLockInfoManager mManager;

    private CommLockInfoManager mLockInfoManager;

    private FrameLayout adContainerView;
    private AdView adView;
    private AdView mAdView;

    @Override
    protected void onStart() {
        super.onStart();
        // Registration here and removal in onStop bound onMessageEvent to the visible period;
        // posting a message while stopped will not open MainActivity.
        EventBus.getDefault().register(this);
    }
    @Override
    protected void onStop() {

        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        /*~~~~~~~~~~~~~~~~~~~~~~~~  Main LockView  ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/
        mLockPatternView = findViewById(R.id.unlock_lock_view);
}

   private void loadBanner() {


        // Adds a standard banner to adContainerView using the "banner_one" unit from PrefManager,
        // with the literal given as the fallback when none is stored.
        adView = new AdView(this);
        adContainerView.addView(adView);
        adView.setAdUnitId(prefManager.get_string("banner_one","ca-app-pub-3940256099942544/6300978111"));
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // On failure a second banner is built through Ad Manager, added to the same
                // container next to the failed view.
                loadadxBanner();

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

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }
        });

    }
  private void loadadxBanner() {


        adManagerAdView = new AdManagerAdView(this);
        adContainerView.addView(adManagerAdView);
        // The unit comes from "fm_banner_one", with the same literal fallback as the first banner.
        adManagerAdView.setAdUnitId(prefManager.get_string("fm_banner_one","ca-app-pub-3940256099942544/6300978111"));

        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adManagerAdView.setAdSize(adSize);
        adManagerAdView.loadAd(adRequest);
    }
private AdManagerAdView adManagerAdView;
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the screen width from pixels to dp, truncating: 1080 px at density 2.75 gives
        // 392.7, so 392 dp is used for the adaptive banner.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    SharedPreferences  sp;
    IndicatorDots mIndicatorDots;
    PinLockListener   mPinLockListener;
    PinLockView   mPinLockView;
    SharedPreferences.Editor ed;


    ImageView pinLock,fingerLock;


    private void unlockApp() {

        mIndicatorDots = new IndicatorDots(this);
        mPinLockView.attachIndicatorDots(mIndicatorDots);
        // The listener fires onComplete once four digits are entered, and the entered PIN is
        // compared with the "pin" value read from sp.
        mPinLockView.setPinLength(4);
        mPinLockView.setPinLockListener(mPinLockListener);

        mPinLockListener = new PinLockListener() {
            @Override
            public void onComplete(String pin) {
                Log.d("TAG", "Pin complete: " + pin);

                Log.d("TAG", "onPinComplete: "+sp.getString("pin",""));
                // A stored value of "" never equals a four-digit entry, so when nothing is stored
                // every attempt shows "Incorrect Pass".
                if(pin.equals(sp.getString("pin",""))){


                    Log.d("TAG", "onPinComplete:  old pin"+sp.getString("pin",""));

                    startActivity(new Intent(SplashUnlockActivity.this, MainActivity.class));
                    SplashUnlockActivity.this.finish();
                    onBackPressed();

                }else {
                    Toast.makeText(SplashUnlockActivity.this, "Incorrect Pass", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onEmpty() {
                Log.d("TAG", "Pin empty");
            }

            @Override
            public void onPinChange(int pinLength, String intermediatePin) {
                Log.d("TAG", "Pin changed, new length " + pinLength + " with intermediate pin " + intermediatePin);
            }
        };



    }

    @Override
    protected void initData() {
        mManager = new CommLockInfoManager(activity);
        // The "lock_from" extra must be present: the pattern listener calls equals on actionFrom,
        // so a null value throws on the first correct pattern.
        pkgName = getIntent().getStringExtra("lock_package_name");
        actionFrom= getIntent().getStringExtra("lock_from");
        /*~~~~~~~~~~~~~~~~~~~~~~~~~~  PatternView  ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/

        initLockPatternView();


    }

    private void initLockPatternView() {
        mLockPatternUtils = new LockPatternUtils(activity);
        mPatternViewPattern = new LockPatternViewPattern(mLockPatternView);
        mPatternViewPattern.setPatternListener(new LockPatternViewPattern.onPatternListener() {
            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {

                // A correct pattern is drawn in the Correct mode before navigation. An origin
                // matching none of the three strings leaves the screen open with nothing else
                // done.
                if (mLockPatternUtils.checkPattern(pattern)) {
                    mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                    if (actionFrom.equals("lock_from_lock_main_activity")) {
                        // MainActivity is opened once the interstitial reports back via EventBus
                        _adsType=1003;
                        InterAdsManager.showInterstitial(SplashUnlockActivity.this);
                    }else if(actionFrom.equals("lock_from_finish"))
                    {

                        mManager.unlockCommApplication(pkgName);
                        sendBroadcast(new Intent("finish_unlock_this_app"));
                        finish();

                    }else if(actionFrom.equals("lock_from_unlock"))
                    {

                        // Differs from the "lock_from_finish" path only by also marking the
                        // package as unlocked in CommLockInfoManager before unlocking it.
                        mManager.setIsUnLockThisApp(pkgName,true);

                        mManager.unlockCommApplication(pkgName);
                        sendBroadcast(new Intent("finish_unlock_this_app"));
                        finish();
                    }
                } else {

                    mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    // Trace: three wrong patterns of two cells leave the counter at 0, while four
                    // wrong patterns of five cells raise it to 4.
                    if (pattern.size() >= 4) {


                        mFailedPatternAttemptsSinceLastTimeout++;
                    }

                    if (mFailedPatternAttemptsSinceLastTimeout >= 3) {
                        // Reads the "AutoRecordPic" preference once three counted failures are
                        // reached; the value is not used further here.
                        MainUtil.getInstance().getBoolean("AutoRecordPic",false);
                    }
                    // The wrong pattern is cleared after 500 ms only for the first three counted
                    // failures; from the fourth on it stays drawn in the Wrong mode.
                    if (mFailedPatternAttemptsSinceLastTimeout < 4) {
                        mLockPatternView.postDelayed(mClearPatternRunnable, 500);
                    }
                }
            }
        });
        mLockPatternView.setOnPatternListener(mPatternViewPattern);
        mLockPatternView.setTactileFeedbackEnabled(true);
    }

    private Runnable mClearPatternRunnable = new Runnable() {
        @Override
        public void run() {
            mLockPatternView.clearPattern();
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String  code) {
        // Only "1" or "0" act, and only while _adsType is 1003; any other string or state leaves
        // the screen unchanged.
        if(code.equals("1")||code.equals("0"))
        {
            if(_adsType==1003){
                Handler handler = new Handler(Looper.getMainLooper());
                // Navigation is posted 10 ms later on the main looper rather than run inside the
                // event callback; _adsType is reset so a repeated message does not open
                // MainActivity again.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(SplashUnlockActivity.this, MainActivity.class);
                        startActivity(intent);
                        SplashUnlockActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        SplashUnlockActivity.this.finish();
                        _adsType =0 ;
                        finish();
                    }
                }, 10);

            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash_unlock;
    }

    @Override
    protected void initAction() {

    }

    /**
     * 0 means no pending action; 1003 is set after a correct pattern from the main lock and is
     * cleared once MainActivity has been launched.
     */
    private int _adsType =0;

}
