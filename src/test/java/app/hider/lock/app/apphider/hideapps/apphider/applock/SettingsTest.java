/*
 * Exercises the settings tab of MainActivity and the screens it opens, checking each effect where
 * it lands: registered receivers, started and stopped services, alarms, stored MainUtil and
 * SharedPreferences values, visible views and toasts. Lock-type choices made in settings are
 * checked on a separately built MainAppUnlockActivity, started as when the main app itself is
 * being unlocked.
 */
package app.hider.lock.app.apphider.hideapps.apphider.applock;

import static app.hider.lock.app.apphider.hideapps.apphider.applock.utils.LockPatternView.Cell.of;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.widget.CompoundButton;
import app.hider.lock.app.apphider.hideapps.apphider.applock.activities.*;
import app.hider.lock.app.apphider.hideapps.apphider.applock.services.LockService;
import app.hider.lock.app.apphider.hideapps.apphider.applock.utils.*;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

public class SettingsTest extends AppTest {
    private static Activity unlockScreen() {
        Intent intent = new Intent(app(), MainAppUnlockActivity.class).putExtra("lock_from", "lock_from_lock_main_activity");
        return Robolectric.buildActivity(MainAppUnlockActivity.class, intent).setup().get();
    }

    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).isShown();
    }

    /** Settings shown again hold one receiver; the checkboxes are saved and shown again; on/off starts or stops the lock service and alarm. */
    @Test
    public void checkboxesAreKeptAndOnOffRunsLockService() {
        MainActivity main = settings();
        // Switching to the apps tab and back shows settings again; exactly one receiver for
        // ON_ITEM_CLICK_ACTION afterwards means showing them again registers no second one.
        for (int tab : new int[] {R.id.tab_apps, R.id.tab_settings}) main.findViewById(tab).performClick();
        settle();
        assertEquals(1, shadowOf(app()).getRegisteredReceivers().stream().filter(r -> r.getIntentFilter().hasAction(SettingFragment.ON_ITEM_CLICK_ACTION)).count());
        ShadowAlarmManager alarms = shadowOf(app().getSystemService(AlarmManager.class));
        int[] boxes = {R.id.chk_on_off, R.id.chk_lock_with_phone_lock, R.id.chk_hide_pattern};
        for (int id : boxes) main.findViewById(id).performClick();
        // Turning the lock on starts LockService and schedules one alarm; the other two boxes are
        // stored under lock_auto_screen and lock_is_hide_line.
        assertEquals(LockService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertEquals(1, alarms.getScheduledAlarms().size());
        MainUtil stored = MainUtil.getInstance();
        assertTrue(stored.getBoolean("lock_auto_screen") && stored.getBoolean("lock_is_hide_line"));
        main = settings();
        for (int id : boxes) assertTrue(((CompoundButton) main.findViewById(id)).isChecked());
        // getNextStoppedService removes that earlier stop record, so the check below sees only the
        // stop caused by turning the lock off.
        shadowOf(app()).getNextStoppedService(); // turning on restarts the service
        main.findViewById(R.id.chk_on_off).performClick();
        assertFalse(stored.getBoolean("app_lock_state"));
        assertEquals(LockService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /** Lock type switches show or hide their change buttons and set the unlock screen's choices; fingerprint success returns to main. */
    @Test
    public void lockTypeSwitchesSetUnlockChoicesAndFingerprintConfirms() {
        fingerprint(true);
        options(1, 0, 0);
        MainActivity main = settings();
        for (int id : new int[] {R.id.pin_lock_active, R.id.switch_pattern_lock_active, R.id.switch_finger_lock_active}) main.findViewById(id).performClick();
        // After the three switch clicks the PIN change button is hidden and the other two shown;
        // the unlock screen built next mirrors this, hiding its dial pad card.
        assertFalse(shown(main, R.id.btn_change_pin));
        assertTrue(shown(main, R.id.btn_change_pattern) && shown(main, R.id.btn_change_finger_print));
        Activity unlock = unlockScreen();
        assertFalse(shown(unlock, R.id.image_card_dialpad));
        assertTrue(shown(unlock, R.id.image_card_pattern) && shown(unlock, R.id.image_card_finger));
        main.findViewById(R.id.btn_change_finger_print).performClick();
        Activity finger = next(main, FingerPrintLockActivity.class);
        // The shadow reports a successful biometric authentication for the prompt the fingerprint
        // screen opened.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        settle();
        next(finger, MainActivity.class);
    }

    /** Change PIN and pattern refuse a mismatched confirmation, then keep the new one; only the new pattern unlocks. */
    @Test
    public void changePinAndPattern() {
        options(1, 1, 0);
        // This saved pattern is the old one; the unlock check below draws 0, 1, 2, 5 and expects
        // nothing started, while the new 0, 3, 6, 7 reaches MainActivity.
        new LockPatternUtils(app()).saveLockPattern(java.util.List.of(of(0, 0), of(0, 1), of(0, 2), of(1, 2)));
        MainActivity main = settings();
        main.findViewById(R.id.btn_change_pin).performClick();
        Activity change = next(main, ChangePinActivity.class);
        // 111111 then 222222 is a mismatched confirmation that gives the toast; 654321 twice then
        // becomes the PIN stored in the Pin preferences.
        for (String pin : new String[] {"111111", "222222", "654321", "654321"}) typePin(change.findViewById(R.id.pin_lock_view), pin);
        assertEquals("PIN does not match, try again", ShadowToast.getTextOfLatestToast());
        next(change, MainActivity.class);
        (main = settings()).findViewById(R.id.btn_change_pattern).performClick();
        change = next(main, ChangePasswordActivity.class);
        // Likewise 0, 3, 6, 7 against 0, 3, 6, 8 is refused, then 0, 3, 6, 7 twice is kept.
        for (int last : new int[] {7, 8, 7, 7}) draw(change.findViewById(R.id.pattern_lock_view), 0, 3, 6, last);
        assertEquals("Patterns do not match, draw a new pattern", ShadowToast.getTextOfLatestToast());
        next(change, MainActivity.class);
        assertEquals("654321", app().getSharedPreferences("Pin", 0).getString("pin", null));
        Activity unlock = unlockScreen();
        draw(unlock.findViewById(R.id.pattern_lock_view), 0, 1, 2, 5);
        assertNull(shadowOf(unlock).getNextStartedActivity());
        draw(unlock.findViewById(R.id.pattern_lock_view), 0, 3, 6, 7);
        next(unlock, MainActivity.class);
    }
}
