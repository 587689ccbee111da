/*
 * Shows and edits the lock settings: the on/off, "lock_auto_screen" and hidden-line checkboxes,
 * the auto-lock delay label, and the PIN, pattern and fingerprint switches. onCreateView binds the
 * checkboxes and restores their saved MainUtil values before attaching listeners, and
 * onViewCreated does the same for the three switches stored through PreferenceManager. User
 * toggles all reach onCheckedChanged, which writes the new value back and shows or hides the
 * matching "change" row. The delay choice arrives instead as an ON_ITEM_CLICK_ACTION broadcast
 * handled by the inner receiver, which initData registers and onDestroyView unregisters.
 */
package app.hider.lock.app.apphider.hideapps.apphider.applock.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.biometric.BiometricManager;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.google.android.ads.nativetemplates.TemplateView;
import app.hider.lock.app.apphider.hideapps.apphider.applock.R;
import app.hider.lock.app.apphider.hideapps.apphider.applock.model.LockAutoTime;
import app.hider.lock.app.apphider.hideapps.apphider.applock.services.BackgroundManager;
import app.hider.lock.app.apphider.hideapps.apphider.applock.services.LockService;
import app.hider.lock.app.apphider.hideapps.apphider.applock.utils.MainUtil;
import app.hider.lock.app.apphider.hideapps.apphider.applock.utils.PreferenceManager;

public class SettingFragment extends Fragment implements View.OnClickListener, DialogInterface.OnDismissListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Broadcast action that LockSettingReceiver listens for; it carries the chosen LockAutoTime in
     * the "info" extra and an "isLast" flag.
     */
    public static final String ON_ITEM_CLICK_ACTION = "on_item_click_action";
    /**
     * Request code passed with every change-credential launch in onClick.
     */
    private static final int REQUEST_CHANGE_PWD = 3;
    private TextView btn_privacy, app_lock_time;
    private CheckBox chk_on_off, chk_lock_with_phone_lock, chk_hide_pattern;
    private RelativeLayout btn_change_pin, btn_change_pattern, btn_change_finger_print;
    private ImageView btn_back;
    /**
     * Created and registered in initData and unregistered in onDestroyView, so the two calls must
     * stay paired for each created view.
     */
    private LockSettingReceiver mLockSettingReceiver;
    private TextView pin_lock_active, pattern_lock_active, finger_lock_active;
    private SwitchCompat switch_pin_lock, switch_pattern_lock, switch_finger_lock;
    String authId;
    SharedPreferences nativeId;
    TemplateView      template;
    private View view_separator_pattern;
    SharedPreferences interstitialId;
    SharedPreferences bannerId;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        switch_pin_lock = view.findViewById(R.id.switch_pin_lock_active);
        switch_pattern_lock = view.findViewById(R.id.switch_pattern_lock_active);
        switch_finger_lock = view.findViewById(R.id.switch_finger_lock_active);
        pin_lock_active = view.findViewById(R.id.pin_lock_active);
        pattern_lock_active = view.findViewById(R.id.pattern_lock_active);
        finger_lock_active = view.findViewById(R.id.finger_lock_active);

        // The separator is hidden together with the fingerprint row, so it only appears when a
        // fingerprint switch follows.
        view_separator_pattern = view.findViewById(R.id.view_separator_pattern);
        // check finger-print support on device or not
        if (BiometricManager.from(getActivity()).canAuthenticate() == BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE) {
            switch_finger_lock.setVisibility(View.GONE);
            finger_lock_active.setVisibility(View.GONE);
            view_separator_pattern.setVisibility(View.GONE);
            PreferenceManager.getInstance().setFingerPrintOption(getActivity(),0);
        }
        // Restoring switch states before setListeners means setChecked here does not reach
        // onCheckedChanged and so writes nothing back to PreferenceManager.
        loadSettings();
        setListeners();
    }

    private void setListeners() {
        switch_pin_lock.setOnCheckedChangeListener(this);
        switch_pattern_lock.setOnCheckedChangeListener(this);
        switch_finger_lock.setOnCheckedChangeListener(this);
        // Tapping a label toggles its switch in onClick, so the change still goes through
        // onCheckedChanged and is saved the same way.
        pin_lock_active.setOnClickListener(this);
        pattern_lock_active.setOnClickListener(this);
        finger_lock_active.setOnClickListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        // onCreateView runs before onViewCreated, so the checkboxes are restored here and the
        // switches afterwards.
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        chk_on_off = view.findViewById(R.id.chk_on_off);
        chk_lock_with_phone_lock = view.findViewById(R.id.chk_lock_with_phone_lock);
        chk_hide_pattern = view.findViewById(R.id.chk_hide_pattern);
        btn_change_pin = view.findViewById(R.id.btn_change_pin);
        btn_change_pattern = view.findViewById(R.id.btn_change_pattern);
        btn_change_finger_print = view.findViewById(R.id.btn_change_finger_print);
        app_lock_time = view.findViewById(R.id.app_lock_time);
        btn_privacy = view.findViewById(R.id.btn_privacy);
         // initData must run before initAction: setting the saved checked states while no listener
         // is attached keeps restoration from restarting or stopping LockService.
         initData();


         initAction();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initData; since each new view registers a fresh receiver,
        // skipping this would leave old receivers holding views that are gone.
        getContext().unregisterReceiver(mLockSettingReceiver);
    }


    public void initData() {
        mLockSettingReceiver = new LockSettingReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ON_ITEM_CLICK_ACTION);
        // Registered as not exported, so only broadcasts sent from inside this app reach the
        // receiver.
        ContextCompat.registerReceiver(getContext(), mLockSettingReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        boolean app_lock_state = MainUtil.getInstance().getBoolean("app_lock_state");
        chk_on_off.setChecked(app_lock_state);

        boolean lock_auto_screen = MainUtil.getInstance().getBoolean("lock_auto_screen", false);
        chk_lock_with_phone_lock.setChecked(lock_auto_screen);

        boolean lock_is_hide_line = MainUtil.getInstance().getBoolean("lock_is_hide_line", false);
        chk_hide_pattern.setChecked(lock_is_hide_line);


        // When no delay has been saved the label reads "immediately"; onClick passes "" to the
        // dialog in that case instead.
        String lock_apart_title = MainUtil.getInstance().getString("lock_apart_title", "immediately");

        app_lock_time.setText(lock_apart_title);


    }

    public void initAction() {
        chk_on_off.setOnCheckedChangeListener(this);
        chk_lock_with_phone_lock.setOnCheckedChangeListener(this);
        chk_hide_pattern.setOnCheckedChangeListener(this);

        app_lock_time.setOnClickListener(this);
        btn_change_pin.setOnClickListener(this);
        btn_change_pattern.setOnClickListener(this);
        btn_change_finger_print.setOnClickListener(this);
        btn_privacy.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_lock_time:

                // The saved title is handed to the dialog, and the fragment is passed as its
                // dismiss listener, whose onDismiss does nothing.
                String lock_apart_title = MainUtil.getInstance().getString("lock_apart_title", "");
                LockAutoTimeDialog.show(getContext(), lock_apart_title, this);


                break;

            case R.id.btn_change_pattern:

                // Each change-credential button opens its editor and then finishes the hosting
                // activity with a fade, so this screen is not returned to afterwards.
                Intent intentp = new Intent(getContext(), ChangePasswordActivity.class);
                startActivityForResult(intentp, REQUEST_CHANGE_PWD);
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                getActivity().finish();
                break;

            case R.id.btn_change_pin:

                Intent intent = new Intent(getContext(), ChangePinActivity.class);
                startActivityForResult(intent, REQUEST_CHANGE_PWD);
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                getActivity().finish();
                break;

            case R.id.btn_privacy:
                String url="";
                Uri webpage = Uri.parse(url);
                Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
                // The viewer is launched only when some installed activity can handle the URI,
                // which avoids an ActivityNotFoundException.
                if (myIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(myIntent);
                }
                break;
            case R.id.btn_change_finger_print:
                Intent intent1 = new Intent(getContext(), FingerPrintLockActivity.class);
                startActivityForResult(intent1, REQUEST_CHANGE_PWD);
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                getActivity().finish();
                break;

            case R.id.pin_lock_active:
                // Flipping the switch triggers onCheckedChanged, which persists the option and
                // updates the change-row visibility.
                switch_pin_lock.setChecked(!switch_pin_lock.isChecked());
                break;
            case R.id.pattern_lock_active:
                switch_pattern_lock.setChecked(!switch_pattern_lock.isChecked());
                break;
            case R.id.finger_lock_active:
                switch_finger_lock.setChecked(!switch_finger_lock.isChecked());
                break;

        }
    }


    private class LockSettingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "isLast" extra defaults to true, so the first branch is taken; in it the
            // delay is stored as 0 ms and "lock_auto_screen_time" as false.
            if (intent.getAction().equals(ON_ITEM_CLICK_ACTION)) {
                LockAutoTime info = intent.getParcelableExtra("info");
                if (intent.getBooleanExtra("isLast", true)) {
                    app_lock_time.setText(info.getTitle());
                    MainUtil.getInstance().putString("lock_apart_title", info.getTitle());
                    MainUtil.getInstance().putLong("lock_apart_milliseconds", 0);
                    MainUtil.getInstance().putBoolean("lock_auto_screen_time", false);

                } else {
                    app_lock_time.setText(info.getTitle());
                    MainUtil.getInstance().putString("lock_apart_title", info.getTitle());
                    // Any other item stores its own time in milliseconds and sets
                    // "lock_auto_screen_time" to true; the label shows the title in both branches.
                    MainUtil.getInstance().putLong("lock_apart_milliseconds", info.getTime());
                    MainUtil.getInstance().putBoolean("lock_auto_screen_time", true);
                }
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.chk_on_off:
                // The new state is saved before the service is touched, so the stored flag
                // reflects the checkbox even if the service calls fail.
                MainUtil.getInstance().putBoolean("app_lock_state", isChecked);

                if (isChecked) {

                    // Stopping before starting restarts LockService when it is already running;
                    // the alarm manager is started alongside it and stopped with it in the else
                    // branch.
                    BackgroundManager.getInstance().init(getContext()).stopService(LockService.class);
                    BackgroundManager.getInstance().init(getContext()).startService(LockService.class);
                    BackgroundManager.getInstance().init(getContext()).startAlarmManager();

                } else {
                    BackgroundManager.getInstance().init(getContext()).stopService(LockService.class);
                    BackgroundManager.getInstance().init(getContext()).stopAlarmManager();
                }
                break;

            case R.id.chk_lock_with_phone_lock:
                MainUtil.getInstance().putBoolean("lock_auto_screen", isChecked);
                break;
            case R.id.chk_hide_pattern:
                MainUtil.getInstance().putBoolean("lock_is_hide_line", isChecked);

                break;

            case R.id.switch_pin_lock_active:
                // Each unlock-method switch stores 1 when on and 0 when off, matching the == 1
                // checks in loadSettings, and shows its change row only while on.
                if (isChecked)
                {
                    PreferenceManager.getInstance().setPinOption(getActivity(), 1);
                    btn_change_pin.setVisibility(View.VISIBLE);
                }

                else
                {
                    PreferenceManager.getInstance().setPinOption(getActivity(), 0);
                    btn_change_pin.setVisibility(View.GONE);
                }

                break;

            case R.id.switch_pattern_lock_active:
                if (isChecked)
                {
                    PreferenceManager.getInstance().setPatternOption(getActivity(), 1);
                    btn_change_pattern.setVisibility(View.VISIBLE);
                }

                else
                {
                    PreferenceManager.getInstance().setPatternOption(getActivity(), 0);
                    btn_change_pattern.setVisibility(View.GONE);
                }

                break;

            case R.id.switch_finger_lock_active:
                if (isChecked)
                {
                    PreferenceManager.getInstance().setFingerPrintOption(getActivity(), 1);
                    btn_change_finger_print.setVisibility(View.VISIBLE);
                }

                else
                {
                    PreferenceManager.getInstance().setFingerPrintOption(getActivity(), 0);
                    btn_change_finger_print.setVisibility(View.GONE);
                }

                break;
        }
    }

    /**
     * Loads the saved lock options and shows the matching change buttons.
     */
    private void loadSettings()
    {
        // Only a stored 1 checks a switch and shows its row; any other value leaves the switch and
        // row as the layout set them.
        if (PreferenceManager.getInstance().getPinOption(getActivity()) == 1)
        {
            switch_pin_lock.setChecked(true);
            btn_change_pin.setVisibility(View.VISIBLE);

        }

        if (PreferenceManager.getInstance().getPatternOption(getActivity()) == 1)
        {
            switch_pattern_lock.setChecked(true);
            btn_change_pattern.setVisibility(View.VISIBLE);
        }

        if (PreferenceManager.getInstance().getFingerPrintOption(getActivity()) == 1)
        {
            switch_finger_lock.setChecked(true);
            btn_change_finger_print.setVisibility(View.VISIBLE);
        }
    }
}
