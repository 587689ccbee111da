/*
 * Runs a two-stage interstitial cycle on its own static slot, separate from InterAdsManager's. The
 * primary unit id comes from PrefManager key inter_two and the fallback from adx_inter_2, both
 * defaulting to adCode. Results go to the default EventBus as "1" after a dismissal and "0" when
 * no ad can be shown. Each dismissal, from either stage, reloads the primary unit, while fallback
 * failures end the chain.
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

public class InterTwoManager {

    private static final String TAG = "InterTwoManager";
    /**
     * Shared by every instance and read by the static showInterstitial; set to null as soon as an
     * ad shows or fails, so a stale ad is never shown twice.
     */
    public static InterstitialAd mInterstitialAd;
    PrefManager prefManager;
    Context context;
    /**
     * Default unit id handed to get_string for both keys.
     */
    String adCode = "ca-app-pub-3940256099942544/1033173712";

    public InterTwoManager(Context context) {
        this.context = context;
        this.prefManager = new PrefManager(context);

        // Begins loading at construction so an ad can be ready by the first show.
        this.loadAdMobInter(context);

    }


    private void loadAdMobInter(Context context) {

        AdRequest adRequest = new AdRequest.Builder().build();
        // Asynchronous load; the slot is filled only in onAdLoaded below.
        InterstitialAd.load(context, prefManager.get_string("inter_two", adCode), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Emptying the slot here means a second showInterstitial during display
                        // posts "0" rather than reusing the single-use ad.
                        mInterstitialAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // A failed show of the primary ad empties the slot, posts "0" for the waiting
                        // caller and starts loading the fallback.
                        mInterstitialAd = null;
                        EventBus.getDefault().post("0");
                        load_adx_two(context);
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {

                        // Signals "1" to the subscriber and starts loading the next primary ad.
                        EventBus.getDefault().post("1");
                        loadAdMobInter(context);
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i(TAG, loadAdError.getMessage());
                mInterstitialAd = null;
                // A failed primary load goes straight to the fallback without posting anything;
                // the fallback posts "0" if it also fails.
                load_adx_two(context);
            }
        });
    }

    /**
     * Fallback load: any failure here posts "0" and stops, while a dismissal of its ad returns to
     * the primary unit.
     */
    public void load_adx_two(Context context) {

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(context, prefManager.get_string("adx_inter_2", adCode), adRequest, new InterstitialAdLoadCallback() {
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
                        // The fallback show failure starts no reload, so the slot stays empty
                        // until another load succeeds.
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
                // Posts "0" and leaves the slot empty, with no further load from this path.
                EventBus.getDefault().post("0");
                mInterstitialAd = null;


            }
        });
    }

    /**
     * Shows the loaded ad, whose callbacks post the outcome; when the slot is empty it posts "0"
     * immediately.
     */
    public static void showInterstitial(Activity activity) {

        if (mInterstitialAd != null) {
            mInterstitialAd.show(activity);
        } else {
            EventBus.getDefault().post("0");
        }
    }
}
