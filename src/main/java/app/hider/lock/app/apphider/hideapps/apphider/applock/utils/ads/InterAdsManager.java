/*
 * Keeps one interstitial ad ready in a static slot and reports outcomes over the default EventBus
 * as strings: "1" after an ad is dismissed, "0" when nothing can be shown. Construction loads the
 * primary unit, whose id is read from PrefManager key inter_one. A failed primary load or show
 * falls back to the unit under adx_inter_1. Any dismissal reloads the primary unit, so the cycle
 * starts over.
 */
package app.hider.lock.app.apphider.hideapps.apphider.applock.utils.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import app.hider.lock.app.apphider.hideapps.apphider.applock.utils.PrefManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.greenrobot.eventbus.EventBus;

public class InterAdsManager {
    private static final String TAG = "InterAdsManager";
    /**
     * Static so the static showInterstitial can reach it; each load callback in any instance of
     * this class overwrites it, and it is set to null once an ad shows or fails.
     */
    public static InterstitialAd mInterstitialAd;
    PrefManager prefManager;
    Context context;
    /**
     * Passed as the fallback argument to both prefManager.get_string lookups below.
     */
    String adCode = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    int counter = 0;

    public InterAdsManager(Context context) {
        this.context = context;
        this.prefManager = new PrefManager(context);

        // Starts the first load as soon as the manager exists, so an ad may be ready before
        // showInterstitial is called.
        this.loadAdMobInter(context);

    }

    private void loadAdMobInter(Context context) {

        AdRequest adRequest = new AdRequest.Builder().build();

        // Loads asynchronously; the slot is filled only later, in onAdLoaded.
        InterstitialAd.load(context, prefManager.get_string("inter_one", adCode), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Clears the slot once the ad is on screen, because an interstitial object
                        // is shown only once; a showInterstitial call during display posts "0"
                        // instead.
                        mInterstitialAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // A failed show empties the slot, lets the waiting screen go on with "0"
                        // and moves on to the fallback unit.
                        mInterstitialAd = null;
                        EventBus.getDefault().post("0");
                        load_adx_one(context);
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {

                        // Posts "1" to the waiting subscriber, then reloads the primary unit for
                        // the next show.
                        EventBus.getDefault().post("1");
                        loadAdMobInter(context);
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i(TAG, loadAdError.getMessage());
                mInterstitialAd = null;
                // The fallback unit is tried at once; no "0" is posted at this stage, since the
                // fallback load posts it if it fails too.
                load_adx_one(context);
            }
        });
    }


    /**
     * End of the fallback chain: its load and show failures post "0" without retrying, and only a
     * dismissal returns to the primary unit.
     */
    public void load_adx_one(Context context) {

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(context, prefManager.get_string("adx_inter_1", adCode), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        mInterstitialAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // A failed fallback show empties the slot and posts "0" but starts no new
                        // load.
                        mInterstitialAd = null;
                        EventBus.getDefault().post("0");

                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {

                        EventBus.getDefault().post("1");
                        loadAdMobInter(context);
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i(TAG, loadAdError.getMessage());
                mInterstitialAd = null;
                // No further load follows, so the slot stays empty until another load in this
                // class succeeds.
                EventBus.getDefault().post("0");

            }
        });
    }

    /**
     * With an ad ready, the result comes later from its callbacks; with an empty slot "0" is
     * posted at once, so a subscriber still gets an answer.
     */
    public static void showInterstitial(Activity activity) {

        if (mInterstitialAd != null) {
            mInterstitialAd.show(activity);
        } else {
            EventBus.getDefault().post("0");
        }
    }
}
