/*
 * Runs the app's first screen: it starts the lock services and alarm, loads ad unit ids from a
 * Firestore document into preferences, and shows a banner ad. It also lets the user switch PIN,
 * pattern and fingerprint lock types on or off, saving each one in PreferenceManager as 1 or 0.
 * Before the user moves on to create a password, it checks usage access and drawing over other
 * apps, and collects missing grants through a bottom sheet of switches. Each settings screen
 * reports back through onActivityResult, which closes the sheet once all grants are present or
 * rebuilds it to show current state. The MainUtil flag "is_lock" (default true) decides whether
 * the lock-type selection or the existing unlock screen comes next.
 */
package app.hider.lock.app.apphider.hideapps.apphider.applock.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.SwitchCompat;
import androidx.biometric.BiometricManager;
import androidx.cardview.widget.CardView;
import androidx.viewpager2.widget.ViewPager2;

import app.hider.lock.app.apphider.hideapps.apphider.applock.R;
import app.hider.lock.app.apphider.hideapps.apphider.applock.adapters.ImageAdapter;
import app.hider.lock.app.apphider.hideapps.apphider.applock.model.ImageModel;
import app.hider.lock.app.apphider.hideapps.apphider.applock.services.BackgroundManager;
import app.hider.lock.app.apphider.hideapps.apphider.applock.services.LoadAppListService;
import app.hider.lock.app.apphider.hideapps.apphider.applock.services.LockAccessibilityService;
import app.hider.lock.app.apphider.hideapps.apphider.applock.services.LockRestarterBroadcastReceiver;
import app.hider.lock.app.apphider.hideapps.apphider.applock.services.LockService;
import app.hider.lock.app.apphider.hideapps.apphider.applock.utils.LockUtil;
import app.hider.lock.app.apphider.hideapps.apphider.applock.utils.MainUtil;
import app.hider.lock.app.apphider.hideapps.apphider.applock.utils.PrefManager;
import app.hider.lock.app.apphider.hideapps.apphider.applock.utils.PreferenceManager;
import app.hider.lock.app.apphider.hideapps.apphider.applock.utils.ads.InterAdsManager;
import app.hider.lock.app.apphider.hideapps.apphider.applock.utils.ads.InterTwoManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One instance serves as the click listener for the next button and as the checked-change listener
 * for the three lock-type switches, so both callbacks below work out which view fired by its id.
 */
public class SplashActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    LinearLayout linearLayout;
    RelativeLayout rLayout;
    CardView cardView;
    /**
     * Request codes for startActivityForResult; onActivityResult branches on them, and code 3 is
     * the one used for the overlay-permission request.
     */
    private static final int RESULT_ACTION_USAGE_ACCESS_SETTINGS = 1;
    private static final int RESULT_ACTION_MODIFY_SYSTEM_SETTINGS = 2;
    private static final int RESULT_ACTION_ACCESSIBILITY_SETTINGS = 3;


    public static final int RESULT_BATTERY_OPTIMIZATION_SETTINGS = 4;
    /**
     * Set in initData; a soft reference, so the activity can still be collected while this static
     * field holds it.
     */
    public static SoftReference<SplashActivity> reference;


    private Activity activity = this;
    private int option = 0;

    private LinearLayout layout;
    private SwitchCompat rbPin, rbPattern, rbFinger;
    private Button nextBtn;

    private LinearLayout fingerLayout;
    SwitchCompat swPer1;
    SwitchCompat swPer2;
    SwitchCompat swPer3;


    ProgressBar progressBar;

    BottomSheetDialog mBottomSheetDialog;
    /**
     * Banner unit id used when no id has been stored yet, both as the PrefManager default in
     * getData and as the fallback in initViews.
     */
    String adCodeBanner = "ca-app-pub-3940256099942544/6300978111";
    /**
     * Assigned inside getData, so they are null until getData has run.
     */
    SharedPreferences bannerId, nativeId, intsId;
    SharedPreferences.Editor bannerEd, nativeEd, intsEd;

    CardView card_view3;
    String authId;
    FirebaseFirestore db;
    private PrefManager prefManager;
    private ViewPager2 sliderViewPager;
    private ImageAdapter imageAdapter;

    private LinearLayout sliderDots;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * activity.
     */
    private Handler sliderHandler = new Handler();
    private ImageView[] dots;
    private int dotsCount;
    private int currentPosition = 0;
    private com.google.android.gms.ads.AdView mAdView;

    private ImageView mImgSplash;
    private List<ImageModel> imageModelList = new ArrayList<>();
    /**
     * Moves the assistance slider one page forward; each page change posts it again, which makes
     * the slider advance by itself.
     */
    private Runnable sliderRunnable = new Runnable() {
        @Override
        public void run() {
            sliderViewPager.setCurrentItem(sliderViewPager.getCurrentItem() + 1);
        }
    };
    private android.app.AlertDialog dialog;
    private android.app.AlertDialog.Builder dialogBuilder;
    /**
     * Returns reference.get(), so it needs initData to have set reference and gives null once the
     * activity has been collected.
     */
    public static SplashActivity getInstance() {
        return reference.get();
    }

    /**
     * If reading the release string throws, the result is just "Android " with an empty version.
     */
    public String getOsVersion() {
        String release = "";
        try {
            release = String.valueOf(Build.VERSION.RELEASE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "Android " + release;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        prefManager = new PrefManager(getApplicationContext());
        AppOpenManager.getInstance().isDone = false;
        AppOpenManager.getInstance().startSplashCountDown();
        AppConstants.FROM_APP = "0";
        linearLayout = findViewById(R.id.title_layout);
        layout = findViewById(R.id.permission_dialog);
        fingerLayout = findViewById(R.id.fingerLayout);
        progressBar = findViewById(R.id.progress_circular);

        nextBtn = findViewById(R.id.next_btn);
        rLayout = findViewById(R.id.logo_container);
        cardView = findViewById(R.id.img_container);
        db = FirebaseFirestore.getInstance();
        rbFinger = findViewById(R.id.rbFinger);
        rbPattern = findViewById(R.id.rbPattern);
        rbPin = findViewById(R.id.rbPin);
        progressBar = new ProgressBar(this);
        progressBar.onStartTemporaryDetach();
        // On devices with no biometric hardware the fingerprint row is hidden and its option
        // forced to 0, so later checks that need at least one option equal to 1 cannot count
        // fingerprint.
        BiometricManager biometricManager = BiometricManager.from(this);
        if (biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE) {
            fingerLayout.setVisibility(View.GONE);
            PreferenceManager.getInstance().setFingerPrintOption(this, 0);
        }

        // LockService is started only when not already running, while the accessibility service
        // start and the alarm are requested on every launch.
        if (!BackgroundManager.getInstance().init(this).isServiceRunning(LockService.class)) {
            BackgroundManager.getInstance().init(this).startService(LockService.class);
        }
        BackgroundManager.getInstance().init(this).startService(LockAccessibilityService.class);
        Log.d("TAG", "initViews:is LockAccessibilityService running  " + BackgroundManager.getInstance().init(this).isServiceRunning(LockAccessibilityService.class));
        BackgroundManager.getInstance().init(this).startAlarmManager();
        // Must come before the banner setup below, because getData is where bannerId is assigned
        // and filled.
        getData();



        mAdView = findViewById(R.id.adView);

        mAdView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);

        // Uses the id getData just copied into the "Banner" preferences; the built-in default
        // applies only when that key is absent.
        if (bannerId.contains("banner_one")) {
            String banner = bannerId.getString("banner_one", "");
            mAdView.setAdUnitId(banner);
        } else {
            mAdView.setAdUnitId(adCodeBanner);
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        com.google.android.gms.ads.MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });


        mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.d("TAG", "onAdLoad: ");

            }
            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                // Code to be executed when an ad request fails.
                Log.d("TAG", "onAdFailedToLoad: " + errorCode);

            }
            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }
            @Override
            public void onAdClicked() {
                Log.d("TAG", "onAdclicked: ");

                // Code to be executed when the user clicks on an ad.
            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
        // The request is sent right after MobileAds.initialize is called, without waiting for its
        // completion callback, which does nothing.
        mAdView.loadAd(adRequest);

        // Saved options are restored before setListeners attaches this activity as listener, so
        // restoring the switches does not write the same values back.
        loadSettings();
        setListeners();
    }

    private void setListeners() {
        rbPin.setOnCheckedChangeListener(this);
        rbPattern.setOnCheckedChangeListener(this);
        rbFinger.setOnCheckedChangeListener(this);
        nextBtn.setOnClickListener(this);
    }

    /**
     * Only a stored value of exactly 1 turns a switch on; any other value leaves it in its layout
     * default state.
     */
    private void loadSettings() {
        if (PreferenceManager.getInstance().getPinOption(activity) == 1) {
            rbPin.setChecked(true);
        }
        if (PreferenceManager.getInstance().getPatternOption(activity) == 1) {
            rbPattern.setChecked(true);
        }
        if (PreferenceManager.getInstance().getFingerPrintOption(activity) == 1) {
            rbFinger.setChecked(true);
        }
    }

    @SuppressLint("NewApi")
    private void showBottomSheetDialog() {

        // A new dialog and view are built on each call, so the switches always start from the
        // permission state read below.
        mBottomSheetDialog = new BottomSheetDialog(activity, R.style.AppBottomSheetDialogTheme);


        View view = LayoutInflater.from(activity).inflate(R.layout.permission_layout, null);

        swPer1 = view.findViewById(R.id.btn_permission);
        swPer2 = view.findViewById(R.id.btn_permission2);
        swPer3 = view.findViewById(R.id.btn_permission3);

        card_view3 = view.findViewById(R.id.card_view3);

        // Initial switch states are set before the listeners are attached, so these setChecked
        // calls do not open any settings screen.
        if (LockUtil.isStatAccessPermissionSet(activity)) {
            swPer1.setChecked(true);
        } else {
            swPer1.setChecked(false);
        }
        if (!LockUtil.isOverlayPermissionMissing(activity)) {
            swPer2.setChecked(true);
        } else {
            swPer2.setChecked(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(activity)) {
            swPer3.setChecked(true);
        } else {
            swPer3.setChecked(false);
        }



        // The listener ignores the new checked value and checks the real permission, so any toggle
        // either opens the usage-access screen or, when access is already granted, turns the
        // switch back on.
        swPer1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Below API 21 this switch does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (!LockUtil.isStatAccessPermissionSet(activity)) {
                        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        startActivityForResult(intent, RESULT_ACTION_USAGE_ACCESS_SETTINGS);
                    } else {
                        swPer1.setChecked(true);
                        Toast.makeText(activity, "permission already given", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        swPer2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Opens settings only while the overlay grant is still missing; otherwise the
                    // switch is turned back on with a toast.
                    if (LockUtil.isOverlayPermissionMissing(activity)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!Settings.canDrawOverlays(activity)) {
                                //xiaomi case miui or miui global selected
                                if ("xiaomi".equals(Build.MANUFACTURER.toLowerCase(Locale.ROOT))) {
                                    Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                                    intent.putExtra("extra_pkgname", getPackageName());
                                    permissionAssistancePopup("mi", intent);
                                } else {
                                    // The package URI opens the overlay setting for this app
                                    // directly; the result comes back with code 3.
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                                    startActivityForResult(intent, RESULT_ACTION_ACCESSIBILITY_SETTINGS);
                                }
                            }

                        }

                    } else {
                        swPer2.setChecked(true);
                        Toast.makeText(activity, "permission already given", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        // On API 23 and up without the write-settings grant this opens that screen for this
        // package; in every other case, including below API 23, it just turns the switch on and
        // shows the toast.
        swPer3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                    startActivityForResult(intent, RESULT_ACTION_MODIFY_SYSTEM_SETTINGS);
                } else {
                    swPer3.setChecked(true);
                    Toast.makeText(activity, "permission already given", Toast.LENGTH_SHORT).show();
                }

            }
        });


        // Cancelable, so the user can dismiss the sheet without granting anything; onClick shows
        // it again on the next press of the next button.
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.show();
    }


    /**
     * Fetches the "ad_ids" document and copies the fields it finds into PrefManager, then copies
     * the stored banner and interstitial ids into three SharedPreferences files.
     */
    private void getData() {
        final FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
        firebaseFirestore.collection("apphider").document("ad_ids").get().
                addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {

                        // A missing document leaves every stored id unchanged; only the log line
                        // is written.
                        if (documentSnapshot.exists()) {

                            String openAd = documentSnapshot.getString("openad");
                            String fm_openAd = documentSnapshot.getString("fm_openad");
                            String inters_add_one = documentSnapshot.getString("interstitial1");
                            String inters_add_two = documentSnapshot.getString("interstitial2");
                            String  fm_interstitial1  = documentSnapshot.getString("fm_interstitial1");
                            String  fm_interstitial2  = documentSnapshot.getString("fm_interstitial2");
                            String banner_add_one = documentSnapshot.getString("banner1");
                            String banner_add_two = documentSnapshot.getString("banner2");
                            String fm_banner_add_one = documentSnapshot.getString("fm_banner1");
                            String fm_banner_add_two = documentSnapshot.getString("fm_banner2");
                            // getString gives null for a field the document lacks, and that null
                            // is what gets stored under the key.
                            prefManager.set_string("app_open", openAd);
                            prefManager.set_string("inter_one", inters_add_one);
                            prefManager.set_string("inter_two", inters_add_two);
                            prefManager.set_string("banner_one",banner_add_one);
                            prefManager.set_string("banner_two",banner_add_two);
                            prefManager.set_string("adx_inter_1", fm_interstitial1);
                            prefManager.set_string("adx_inter_2", fm_interstitial2);
                            prefManager.set_string("fm_banner_one", fm_banner_add_one);
                            prefManager.set_string("fm_banner_two", fm_banner_add_two);
                            prefManager.set_string("fm_open_app_ads", fm_openAd);

                            // The two interstitial managers are created only after the new ids are
                            // stored, so they can read the ids just saved.
                            new InterAdsManager(SplashActivity.this);
                            new InterTwoManager(SplashActivity.this);


                        } else {
                            Log.d("TAG", "onSuccess: row not found");
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d("TAG", "onFailure: " + e.getMessage());
            }
        });

        // This part runs straight away, before the Firestore callback arrives, so it copies
        // whatever PrefManager held before this call; on a first run those are the defaults, and
        // fresh ids take effect on a later launch.
        bannerId = getSharedPreferences("Banner", Context.MODE_PRIVATE);
        nativeId = getSharedPreferences("Native", Context.MODE_PRIVATE);
        intsId = getSharedPreferences("Ints", Context.MODE_PRIVATE);

        bannerEd = bannerId.edit();
        // Both banner keys fall back to the built-in banner id, for example when no banner_one was
        // ever stored.
        bannerEd.putString("banner_one", prefManager.get_string("banner_one", adCodeBanner));
        bannerEd.putString("banner_two", prefManager.get_string("banner_two", adCodeBanner));
        bannerEd.apply();

        nativeEd = nativeId.edit();
        intsEd = intsId.edit();
        // The interstitial keys fall back to an empty string instead of a default unit id.
        intsEd.putString("inter_one", prefManager.get_string("inter_one", ""));
        intsEd.putString("inter_two", prefManager.get_string("inter_two", ""));
        intsEd.apply();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initData() {

        // Publishes this instance for getInstance and starts the app-list loading service and the
        // lock service.
        reference = new SoftReference<>(this);
        BackgroundManager.getInstance().init(this).startService(LoadAppListService.class);
        BackgroundManager.getInstance().init(this).startService(LockService.class);
        Log.d("TAG", "initData:is LoadAppListService running  " + BackgroundManager.getInstance().init(this).isServiceRunning(LoadAppListService.class));

        // Both branches show the title and image card and hide the logo container and the
        // lock-type panel, whatever the "is_lock" value is.
        if (MainUtil.getInstance().getBoolean("is_lock", true)) {
            linearLayout.setVisibility(View.VISIBLE);
            cardView.setVisibility(View.VISIBLE);
            rLayout.setVisibility(View.GONE);
            layout.setVisibility(View.GONE);

        } else {

           linearLayout.setVisibility(View.VISIBLE);
           cardView.setVisibility(View.VISIBLE);
           rLayout.setVisibility(View.GONE);
           layout.setVisibility(View.GONE);

        }


        // The running check is made again after the unconditional start above, so the lock service
        // gets a second start request only if the first one has not taken effect.
        if (!BackgroundManager.getInstance().init(this).isServiceRunning(LockService.class)) {
            BackgroundManager.getInstance().init(this).startService(LockService.class);
        }
        BackgroundManager.getInstance().init(this).startAlarmManager();

    }

    @Override
    protected void initAction() {

    }

    /**
     * When "is_lock" is true (its default), the lock-type panel is shown; otherwise the splash
     * views stay up and waitForAdsListener picks the next screen.
     */
    public void afterGivenPermissionSelectLockOptions() {

        if (MainUtil.getInstance().getBoolean("is_lock", true)) {

            linearLayout.setVisibility(View.GONE);
            cardView.setVisibility(View.GONE);
            rLayout.setVisibility(View.VISIBLE);
            layout.setVisibility(View.VISIBLE);
        } else {

            linearLayout.setVisibility(View.VISIBLE);
            cardView.setVisibility(View.VISIBLE);
            rLayout.setVisibility(View.GONE);
            layout.setVisibility(View.GONE);

            waitForAdsListener();
        }

    }


    /**
     * Routes on "is_lock": true goes to password creation, false goes to checkAllLockModeDisable.
     */
    public void waitForAdsListener() {
        if (MainUtil.getInstance().getBoolean("is_lock", true)) {
            gotoCreatePwdActivity();
        } else {
            checkAllLockModeDisable();
        }


    }

    /**
     * If no lock type is saved as 1, "is_lock" is set back to true and the lock-type panel is
     * shown; otherwise the user goes to the unlock screen.
     */
    public void checkAllLockModeDisable() {
        if (PreferenceManager.getInstance().getPinOption(activity) == 0 && PreferenceManager.getInstance().getPatternOption(activity) == 0
                && PreferenceManager.getInstance().getFingerPrintOption(activity) == 0
        ) {
            // Writing true first makes the check below always pass, so this path always ends on
            // the lock-type panel.
            MainUtil.getInstance().putBoolean("is_lock", true);

            if (MainUtil.getInstance().getBoolean("is_lock", true)) {


                linearLayout.setVisibility(View.GONE);
                cardView.setVisibility(View.GONE);
                rLayout.setVisibility(View.VISIBLE);
                layout.setVisibility(View.VISIBLE);
            }
        } else {


            // Example: PIN 0, pattern 1, fingerprint 0 gets here, sets FROM_APP to "1" and opens
            // MainAppUnlockActivity for this app's own package.
            AppConstants.FROM_APP = "1";
            Intent intent = new Intent(SplashActivity.this, MainAppUnlockActivity.class);
            intent.putExtra("lock_package_name", "app.hider.lock.app.apphider.hideapps.apphider.applock");
            intent.putExtra("lock_from", "lock_from_lock_main_activity");
            startActivity(intent);


            overridePendingTransition(R.anim.fade_in, R.anim.fade_in);
            finish();

        }
    }

    @SuppressLint("GestureBackNavigation")
    @Override
    public void onBackPressed() {
        // Back just finishes this screen; nothing is saved and no next screen is opened.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @androidx.annotation.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch follows the same rule. The sheet closes only when usage access is set,
        // drawing over apps is allowed and write-settings is granted. If the permission just
        // requested is still missing, the sheet is rebuilt so its switches show the current state.
        if (requestCode == RESULT_ACTION_USAGE_ACCESS_SETTINGS) {
            if (LockUtil.isStatAccessPermissionSet(activity)) {
                if (!LockUtil.isOverlayPermissionMissing(activity)) {
                    // Below API 23 this branch never closes the sheet, because closing requires
                    // the write-settings check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.System.canWrite(activity)) {
                            bottomSheetDismiss();

                        }
                    }
                }


            } else {
                // The old sheet is closed before a new one is built, so only one sheet is on
                // screen and its switches show the state just read.
                bottomSheetDismiss();
                showBottomSheetDialog();
            }
        }

        if (requestCode == RESULT_ACTION_ACCESSIBILITY_SETTINGS) {

            if (!LockUtil.isOverlayPermissionMissing(activity)) {
                if (LockUtil.isStatAccessPermissionSet(activity)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.System.canWrite(activity)) {
                            bottomSheetDismiss();

                        }
                    }
                }
            } else {
                bottomSheetDismiss();
                showBottomSheetDialog();
            }


        }
        // Handles the write-settings result; the sheet closes only when all three grants are
        // present, as in the branches above.
        if (requestCode == RESULT_ACTION_MODIFY_SYSTEM_SETTINGS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(activity)) {
                if (LockUtil.isStatAccessPermissionSet(activity)) {
                    if (!LockUtil.isOverlayPermissionMissing(activity)) {
                        bottomSheetDismiss();
                    }
                }
            } else {
                bottomSheetDismiss();
                showBottomSheetDialog();
            }


        }


    }

    /**
     * Exceptions are swallowed, so closing a sheet that was never built (a null dialog) or one
     * already gone does not crash the result handling.
     */
    private void bottomSheetDismiss() {
        try {
            mBottomSheetDialog.dismiss();
        } catch (Exception e) {
        }

    }

    /**
     * Finishes the splash after starting the password screen, so back from there does not return
     * here.
     */
    public void gotoCreatePwdActivity() {
        Intent newIntent = new Intent(this, SetPinPatternFingerPrintActivity.class);
        startActivity(newIntent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On every destroy it asks LockRestarterBroadcastReceiver, by explicit intent with type
        // "accessservice", to restart the accessibility service.
        Intent i = new Intent(SplashActivity.this, LockRestarterBroadcastReceiver.class);
        i.putExtra("type", "accessservice");
        sendBroadcast(i);
        SysAppFragment.checkAdsOneTimeLock(this, "lock");
        SysAppFragment.checkAdsOneTimeUnlock(this, "unlock");
        Log.d("TAG", "onDestroy: splash destroy");

    }


    @Override
    public void onClick(View v) {
        // Only the next button reaches this handler; clicks from any other view id are ignored.
        if (v.getId() == R.id.next_btn) {

            if (PreferenceManager.getInstance().getPinOption(activity) == 1 || PreferenceManager.getInstance().getPatternOption(activity) == 1 || PreferenceManager.getInstance().getFingerPrintOption(activity) == 1) {
                // At least one lock type must be saved as 1. The user goes on to the password
                // screen only when usage access is set and drawing over apps is allowed. Otherwise
                // the permission sheet is shown.
                if (LockUtil.isStatAccessPermissionSet(activity) && !LockUtil.isOverlayPermissionMissing(activity)) {
                    gotoCreatePwdActivity();

                } else {
                    if (LockUtil.isStatAccessPermissionSet(activity) && !LockUtil.isOverlayPermissionMissing(activity)) {
                        if (!LockUtil.isStatAccessPermissionSet(this) && LockUtil.isOverlayPermissionMissing(this)) {

                            showBottomSheetDialog();
                        }
                    } else {
                        showBottomSheetDialog();
                    }
                }
            } else {
                Toast.makeText(activity, "Please choose security type", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Each switch stores its own option as 1 or 0, independently of the others, so more than one
     * lock type can be saved as 1 at the same time.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


        // Matches on the view ids of the three switches; any other id falls through with no change
        // saved.
        switch (buttonView.getId()) {

            case R.id.rbPin:

                if (isChecked)
                    PreferenceManager.getInstance().setPinOption(activity, 1);
                else
                    PreferenceManager.getInstance().setPinOption(activity, 0);
                break;
            case R.id.rbPattern:

                if (isChecked)
                    PreferenceManager.getInstance().setPatternOption(activity, 1);
                else
                    PreferenceManager.getInstance().setPatternOption(activity, 0);
                break;

            case R.id.rbFinger:

                if (isChecked)
                    PreferenceManager.getInstance().setFingerPrintOption(activity, 1);
                else
                    PreferenceManager.getInstance().setFingerPrintOption(activity, 0);
                break;
        }

    }


    /**
     * Shows a dialog with a self-advancing slider of help images; its button then launches the
     * given intent for a result.
     */
    public void permissionAssistancePopup(String check, Intent intent) {

        dialogBuilder = new android.app.AlertDialog.Builder(this);
        final View view = getLayoutInflater().inflate(R.layout.permission_assistance_popup, null);
        dialogBuilder.setView(view);
        dialog = dialogBuilder.create();
        dialog.show();


        sliderViewPager = view.findViewById(R.id.sliderviewpager);
        imageModelList = new ArrayList<>();
        // "mi" shows two slides; any other value shows a single slide.
        if (check.equals("mi")) {
            imageModelList.add(new ImageModel(R.drawable.slider3));
            imageModelList.add(new ImageModel(R.drawable.slider2));
        } else {
            imageModelList.add(new ImageModel(R.drawable.slider1));

        }
        imageAdapter = new ImageAdapter(imageModelList, sliderViewPager);
        sliderViewPager.setAdapter(imageAdapter);
        // Turns off the overscroll glow on the pager's inner view; getChildAt(0) relies on the
        // adapter being set just before.
        sliderViewPager.getChildAt(0).setOverScrollMode(View.OVER_SCROLL_NEVER);

        sliderViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // Removing the pending runnable first means only one advance is queued at a time;
                // each new page restarts the 1500 ms wait.
                sliderHandler.removeCallbacks(sliderRunnable);
                sliderHandler.postDelayed(sliderRunnable, 1500);

            }
        });
        TextView nextButton = view.findViewById(R.id.permission_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "mi" path reports with code 3, the code onActivityResult treats as the
                // overlay result.
                if (check.equals("mi")) {
                    dialog.dismiss();
                    // If the MIUI editor cannot be started, the standard overlay settings screen
                    // is opened instead, with the same request code.
                    try {
                        startActivityForResult(intent, RESULT_ACTION_ACCESSIBILITY_SETTINGS);
                    } catch (Exception e) {
                        Intent overlayIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                        startActivityForResult(overlayIntent, RESULT_ACTION_ACCESSIBILITY_SETTINGS);

                    }

                } else {
                    dialog.dismiss();
                    // Any other check value launches the intent with code 4, which has no branch
                    // in onActivityResult, so its result changes nothing here.
                    startActivityForResult(intent, RESULT_BATTERY_OPTIMIZATION_SETTINGS);
                }
            }
        });
    }
}
