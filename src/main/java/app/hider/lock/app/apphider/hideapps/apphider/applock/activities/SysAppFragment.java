/*
 * Shows a list of app entries passed in as Parcelable arguments, with favourite entries placed
 * before the rest, and turns each row's checkbox tap into a lock-status change made through the
 * adapter and the lock-info manager. Before that change, a stored mode decides whether an
 * interstitial ad is shown first. When locking without the ad, the code instead checks whether the
 * app is exempt from battery optimization and, if not, asks the user for that exemption. The
 * fragment listens on the default EventBus only between onStart and onStop. A "1" or "0" string
 * repeats the battery check and may reapply the last clicked row's change, using row state that
 * onClick keeps in fields.
 */
package app.hider.lock.app.apphider.hideapps.apphider.applock.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.google.android.ads.nativetemplates.TemplateView;
import app.hider.lock.app.apphider.hideapps.apphider.applock.R;
import app.hider.lock.app.apphider.hideapps.apphider.applock.adapters.ImageAdapter;
import app.hider.lock.app.apphider.hideapps.apphider.applock.adapters.MainAdapter;
import app.hider.lock.app.apphider.hideapps.apphider.applock.model.CommLockInfo;
import app.hider.lock.app.apphider.hideapps.apphider.applock.model.CommLockInfoManager;
import app.hider.lock.app.apphider.hideapps.apphider.applock.model.ImageModel;
import app.hider.lock.app.apphider.hideapps.apphider.applock.utils.ads.InterTwoManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SysAppFragment extends BaseFragment implements MainAdapter.OnLockItemClick {

    private RecyclerView mRecyclerView;
    private MainAdapter mMainAdapter;

    /**
     * Full entry list read from the fragment arguments in init.
     */
    private List<CommLockInfo> data;
    /**
     * Favourite entries; the adapter gets its size, and they take the first positions in sumList.
     */
    private List<CommLockInfo> favList;
    private List<CommLockInfo> list;
    /**
     * Combined list given to the adapter: all favourites followed by all non-favourites, each
     * group in argument order.
     */
    private List<CommLockInfo> sumList;
    private CheckBox checkBox;
    /**
     * The checkbox, info, position and status fields hold the latest onClick row so onMessageEvent
     * can repeat the same change later.
     */
    private CommLockInfo info;
    private int position;
    private TextView status;


    private CommLockInfoManager mLockInfoManager;

    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;

    /**
     * onClick sets this to 1002 before showing an ad; onMessageEvent acts only when it equals 1001
     * and then resets it to 0.
     */
    private int _adsType = 0;

    SharedPreferences nativeId;
    SharedPreferences interstitialId;
    SharedPreferences bannerId;
    String authId;
    /**
     * Static and shared by both checkAdsOneTime methods, so it holds whichever flag was read last.
     */
    public static Boolean checkFirstTime;

    TemplateView template;


    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means string events reach onMessageEvent
        // only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    /**
     * infos must be an ArrayList at runtime, or the cast throws ClassCastException; init reads the
     * list back under the same "data" key.
     */
    public static SysAppFragment newInstance(List<CommLockInfo> infos) {
        SysAppFragment f = new SysAppFragment();
        Bundle b = new Bundle();
        b.putParcelableArrayList("data", (ArrayList<? extends Parcelable>) infos);
        f.setArguments(b);
        return f;
    }


    /**
     * Slider state used only by the battery permission popup.
     */
    private ViewPager2 sliderViewPager;
    private Handler sliderHandler = new Handler();
    private List<ImageModel> imageModelList = new ArrayList<>();
    private ImageAdapter imageAdapter;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_app_list;
    }

    /**
     * Splits the argument list into two groups in two passes. Example: data [A fav, B, C fav]
     * gives favList [A, C], list [B] and sumList [A, C, B], and the adapter is built with a
     * favourite count of 2.
     */
    @Override
    protected void init(View parent) {


        mLockInfoManager = new CommLockInfoManager(requireContext());
        sumList = new ArrayList<>();

        // Relies on the arguments set by newInstance; a fragment created without them fails here.
        data = getArguments().getParcelableArrayList("data");
        favList = new ArrayList<>();
        for (CommLockInfo info : data) {

            if (info.isFavoriteApp()) {
                favList.add(info);
            } else {
                Log.d("TAG", "init: app is not in fav list");
            }
        }

        // Favourite apps come first, followed by the rest
        sumList.addAll(favList);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view2);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mMainAdapter = new MainAdapter(getContext(), favList.size(), this);
        mRecyclerView.setAdapter(mMainAdapter);

        list = new ArrayList<>();
        for (CommLockInfo info : data) {

            if (!info.isFavoriteApp()) {
                list.add(info);
            }
        }
        sumList.addAll(list);
        // Set only after both groups are appended, so the adapter never sees a partial list.
        mMainAdapter.setLockInfos(sumList);
    }

    /**
     * Picks one of four paths from the checked state and a stored mode string. Every path ends in
     * changeItemLockStatus with the same row values, so the row changes whether or not an ad or
     * battery prompt is shown first.
     */
    @Override
    public void onClick(CheckBox checkBox, CommLockInfo info, int position, TextView mTextView) {

        this.checkBox = checkBox;
        this.info = info;
        this.position = position;
        this.status = mTextView;


        if (checkBox.isChecked()){
            // An absent key yields the default, which does not equal "lock", so the else branch
            // runs.
            if (getActivity().getSharedPreferences("checkAdsOneTime", Context.MODE_PRIVATE)
                    .getString("lockMode", "").equals("lock")) {
                // While the stored flag reads true, this rewrites lockMode to the mode passed in,
                // so later taps compare against the new value.
                checkAdsOneTimeLock(getActivity(), "");
                _adsType = 1002;
                InterTwoManager.showInterstitial(requireActivity());
                mMainAdapter.changeItemLockStatus(checkBox, info, position, mTextView, mLockInfoManager);

            } else {
                // The battery check may open a settings screen or a popup, but the lock change
                // below runs straight away either way.
                checkBatteryOptimize();
                mMainAdapter.changeItemLockStatus(checkBox, info, position, mTextView, mLockInfoManager);
            }
        }else {
            // The unlock path uses its own preferences file and key, so lock and unlock modes are
            // tracked separately.
            if (getActivity().getSharedPreferences("checkAdsOneTimeUnlock", Context.MODE_PRIVATE)
                    .getString("unlockMode", "").equals("unlock")) {
                checkAdsOneTimeUnlock(getActivity(), "");
                _adsType = 1002;
                InterTwoManager.showInterstitial(requireActivity());
                mMainAdapter.changeItemLockStatus(checkBox, info, position, mTextView, mLockInfoManager);

            } else {
                mMainAdapter.changeItemLockStatus(checkBox, info, position, mTextView, mLockInfoManager);
            }

        }
    }


    /**
     * Acts only on API 23 and above, and only when the app is not yet exempt. For one manufacturer
     * it shows an explanatory popup whose Next button launches the request. Otherwise it launches
     * the request directly. The result returns to onActivityResult under
     * RESULT_BATTERY_OPTIMIZATION_SETTINGS.
     */
    public void checkBatteryOptimize() {
        AppConstants.FROM_APP = "1";
        PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);

        // Check if background restrictions are enabled for our app
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!pm.isIgnoringBatteryOptimizations(getActivity().getPackageName())) {
                // Background restrictions are enabled for our app

                if ("xiaomi".equals(Build.MANUFACTURER.toLowerCase(Locale.ROOT))) {
                    Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    permissionAssistancePopup("battery", intent);
                } else {
                    // Prompt the user to disable background restrictions
                    Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    startActivityForResult(intent, SplashActivity.RESULT_BATTERY_OPTIMIZATION_SETTINGS);
                }
            }
        }
    }

    /**
     * Re-reads the exemption on return and only shows a toast when it was granted; a refusal
     * produces no feedback.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);


        // The version check is needed because isIgnoringBatteryOptimizations exists only from API
        // 23.
        if (requestCode == SplashActivity.RESULT_BATTERY_OPTIMIZATION_SETTINGS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (pm.isIgnoringBatteryOptimizations(getActivity().getPackageName())) {
                // Background restrictions are disabled for our app
                Toast.makeText(getActivity(), "battery optimize permission done", Toast.LENGTH_SHORT).show();

            }
        }

    }

    /**
     * Builds and shows the dialog first, then wires the slider and the Next button on the inflated
     * layout. Tapping Next dismisses the dialog, sets APP_RESTART and starts the given intent for
     * a result.
     */
    public void permissionAssistancePopup(String accessibility, Intent intent) {

        dialogBuilder = new AlertDialog.Builder(getActivity());
        View layoutView;
        // Inflated without a parent because the dialog supplies the container through setView.
        layoutView = getLayoutInflater().inflate(R.layout.battery_permission_popup, null);

        dialogBuilder.setView(layoutView);
        dialog = dialogBuilder.create();
        dialog.show();

        sliderViewPager = layoutView.findViewById(R.id.sliderviewpager);

        //Slider Image 1
        imageModelList = new ArrayList<>();
        imageModelList.add(new ImageModel(R.drawable.slider1));

        imageAdapter = new ImageAdapter(imageModelList, sliderViewPager);
        sliderViewPager.setAdapter(imageAdapter);
        // The first child of a ViewPager2 is its inner RecyclerView, so this turns off the
        // overscroll glow on the pages.
        sliderViewPager.getChildAt(0).setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        // Each page selection removes any pending advance before posting a new one, so at most one
        // advance is queued, 1500 ms after the latest selection.
        sliderViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                sliderHandler.removeCallbacks(sliderRunnable);
                sliderHandler.postDelayed(sliderRunnable, 1500);
            }
        });


        TextView nextButton = layoutView.findViewById(R.id.permission_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                AppConstants.APP_RESTART = "1";
                startActivityForResult(intent, SplashActivity.RESULT_BATTERY_OPTIMIZATION_SETTINGS);
            }
        });

    }


    /**
     * Moves the slider forward one page; together with the page callback this advances it every
     * 1.5 seconds.
     */
    private Runnable sliderRunnable = new Runnable() {
        @Override
        public void run() {
            sliderViewPager.setCurrentItem(sliderViewPager.getCurrentItem() + 1);

        }
    };

    /**
     * Reads the flag from the "checkAdsOneTime" file, defaulting to true. Only when it is true
     * does it store the flag as true again along with the given lockMode. apply() updates the
     * in-memory preferences at once and writes to disk in the background.
     */
    public static void checkAdsOneTimeLock(Activity mainActivity, String mode) {
        final SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("checkAdsOneTime", Context.MODE_PRIVATE);
        checkFirstTime = sharedPreferences.getBoolean("checkAdsOneTime", true);

        if (checkFirstTime) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("checkAdsOneTime", true);
            editor.putString("lockMode", mode);
            editor.apply();

        }
    }

    /**
     * Same pattern as the lock variant, using the "checkAdsOneTimeUnlock" file, flag key and
     * unlockMode.
     */
    public static void checkAdsOneTimeUnlock(Activity mainActivity, String mode) {
        final SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("checkAdsOneTimeUnlock", Context.MODE_PRIVATE);
        checkFirstTime = sharedPreferences.getBoolean("checkAdsOneTimeUnlock", true);

        if (checkFirstTime) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("checkAdsOneTimeUnlock", true);
            editor.putString("unlockMode", mode);
            editor.apply();

        }
    }


    /**
     * Delivered on the main thread, so it can touch views. "1" and "0" are handled identically,
     * and any other string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String message) {
        if (message.equals("1")) {

                checkBatteryOptimize();
                if (_adsType == 1001) {

                    // Reuses the row stored by the latest onClick. Resetting _adsType afterwards
                    // means one event applies the change at most once.
                    mMainAdapter.changeItemLockStatus(checkBox, info, position, status, mLockInfoManager);
                    _adsType = 0;

                }



        }else  if (message.equals("0")) {

            checkBatteryOptimize();
            if (_adsType == 1001) {

                mMainAdapter.changeItemLockStatus(checkBox, info, position, status, mLockInfoManager);
                _adsType = 0;

            }




        }
    }

}
