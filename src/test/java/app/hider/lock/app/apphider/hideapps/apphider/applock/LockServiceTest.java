/*
 * Runs the lock service against two fake launchable apps, of which only CHAT is locked, and checks
 * when it opens a lock screen. Before each test the PIN 123456 is chosen through setup, the
 * 0-1-2-5 pattern is saved and the service is created and started. front() fakes an app coming to
 * the front through a usage event and returns the screen the service opened, if any. Each test
 * unlocks through one kind of lock screen, then moves between CHAT, MAPS and this app under the
 * switch, relock delay, screen off, accessibility reports or restart alarm.
 */
package app.hider.lock.app.apphider.hideapps.apphider.applock;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import app.hider.lock.app.apphider.hideapps.apphider.applock.activities.MainAppUnlockActivity;
import app.hider.lock.app.apphider.hideapps.apphider.applock.activities.SetPinPatternFingerPrintActivity;
import app.hider.lock.app.apphider.hideapps.apphider.applock.activities.SplashActivity;
import app.hider.lock.app.apphider.hideapps.apphider.applock.activities.SplashUnlockActivity;
import app.hider.lock.app.apphider.hideapps.apphider.applock.activities.UnlockPinActivity;
import app.hider.lock.app.apphider.hideapps.apphider.applock.model.CommLockInfoManager;
import app.hider.lock.app.apphider.hideapps.apphider.applock.services.BackgroundManager;
import app.hider.lock.app.apphider.hideapps.apphider.applock.services.LockAccessibilityService;
import app.hider.lock.app.apphider.hideapps.apphider.applock.services.LockRestarterBroadcastReceiver;
import app.hider.lock.app.apphider.hideapps.apphider.applock.services.LockService;
import app.hider.lock.app.apphider.hideapps.apphider.applock.utils.LockPatternUtils;
import app.hider.lock.app.apphider.hideapps.apphider.applock.utils.LockPatternView.Cell;
import app.hider.lock.app.apphider.hideapps.apphider.applock.utils.MainUtil;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class LockServiceTest extends AppTest {
    /**
     * CHAT is the locked app; MAPS is an unlocked one to leave to.
     */
    private static final String CHAT = "com.example.chat", MAPS = "com.example.maps";
    /**
     * Made anew for each test, as JUnit builds a new instance of the class per test.
     */
    private final CommLockInfoManager locks = new CommLockInfoManager(app());
    /**
     * Replaced in the on/off test, which destroys the first service and creates another.
     */
    private ServiceController<LockService> service;

    @Before
    public void lockChat() throws Exception {
        // Each package gets a main activity with a launcher filter, so the package manager lists
        // both as launchable apps.
        for (String pkg : new String[]{CHAT, MAPS}) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, launcher);
        }
        // The table of apps is built before CHAT is marked locked in it.
        locks.instanceCommLockInfoTable();
        locks.lockCommApplication(CHAT);
        // PIN only, so the setup screen below asks for nothing else.
        options(1, 0, 0);
        Activity setup = Robolectric.buildActivity(SetPinPatternFingerPrintActivity.class).setup().get();
        // Twelve digits: 123456 to choose the PIN and 123456 again to confirm it.
        typePin(setup.findViewById(R.id.pin_lock_view), "123456123456");
        // Drops whatever setup opened, so a test's first look at started screens sees only what
        // the service opens.
        shadowOf(app()).clearNextStartedActivities();
        // The same pattern as 0, 1, 2, 5 in the 0-8 numbering, saved directly.
        new LockPatternUtils(app()).saveLockPattern(
                Arrays.asList(Cell.of(0, 0), Cell.of(0, 1), Cell.of(0, 2), Cell.of(1, 2)));
        // Started with flags 0 and start id 1, as the system would after startService.
        service = Robolectric.buildService(LockService.class).create().startCommand(0, 1);
    }

    /** Brings the app to the front, lets the service poll and returns the lock screen it opened. */
    private static Intent front(String pkg) {
        shadowOf(app().getSystemService(UsageStatsManager.class)).addEvent(pkg,
                System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // 600 ms of looper time is expected to cover at least one poll of the service.
        ShadowLooper.idleMainLooper(600, MILLISECONDS);
        return shadowOf(app()).getNextStartedActivity();
    }

    private static Activity open(Intent intent, Class<? extends Activity> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(CHAT, intent.getStringExtra("lock_package_name"));
        assertEquals("lock_from_finish", intent.getStringExtra("lock_from"));
        // The service is no activity, so any screen it starts needs a new task.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void unlockWithPin(Activity screen, String pin) {
        typePin(screen.findViewById(R.id.pin_lock_view), pin);
        // Runs the work the last key posted, such as finishing the screen.
        ShadowLooper.idleMainLooper();
    }

    /** The screen let the app through: it stays open until another app comes to the front. */
    private static void assertLetThrough(Activity screen) {
        settle();
        assertTrue(screen.isFinishing());
        // Back to CHAT right after the unlock must not lock it again, and MAPS, never locked, must
        // not either.
        assertNull(front(CHAT));
        assertNull(front(MAPS));
    }

    /** PIN only: the right PIN, a mistyped digit erased, lets the locked app through until another app comes to the front. */
    @Test
    public void pinScreenLetsLockedAppThroughUntilLeft() {
        Activity screen = open(front(CHAT), UnlockPinActivity.class);
        // Six wrong digits: the pad refuses them and the screen stays.
        unlockWithPin(screen, "654321");
        assertEquals("Incorrect Pass", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // 1239 then DEL then 456 leaves 123456, the right PIN.
        unlockWithPin(screen, "1239");
        Button delete = findButton(screen.findViewById(R.id.pin_lock_view), "DEL");
        assertTrue(delete.isShown() && delete.performClick());
        unlockWithPin(screen, "456");
        assertEquals("App open...", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // This app and CHAT coming back open nothing; leaving to MAPS is what ends the
        // let-through, so CHAT locks again below.
        assertNull(front(app().getPackageName()));
        assertNull(front(CHAT));
        assertNull(front(MAPS));
        // The let-through does not remove CHAT from the locked apps.
        assertTrue(locks.isLockedPackageName(CHAT));
        open(front(CHAT), UnlockPinActivity.class);
    }

    /** Pattern only, or several options: the right pattern on the lock screen lets the app through. */
    @Test
    public void patternScreensLetLockedAppThrough() {
        for (int pin = 0; pin < 2; pin++) {
            options(pin, 1, 0);
            // Pattern only opens the splash-style unlock screen with unlock_lock_view; pattern
            // plus PIN opens the combined screen with pattern_lock_view.
            Activity screen = open(front(CHAT), pin == 0 ? SplashUnlockActivity.class : MainAppUnlockActivity.class);
            // As on a device, the lock screen, part of this app, is now what is in front.
            front(app().getPackageName());
            draw(screen.findViewById(pin == 0 ? R.id.unlock_lock_view : R.id.pattern_lock_view), 0, 1, 2, 5);
            assertLetThrough(screen);
        }
    }

    /** The combined screen: a wrong PIN stays, the right PIN lets the app through; so does a fingerprint as the only option. */
    @Test
    public void combinedScreenLetsLockedAppThroughWithPinOrFingerprint() {
        fingerprint(true);
        options(1, 1, 0);
        Activity screen = open(front(CHAT), MainAppUnlockActivity.class);
        front(app().getPackageName());
        // The combined screen shows the pattern first; the dialpad card switches to the PIN pad.
        screen.findViewById(R.id.image_card_dialpad).performClick();
        unlockWithPin(screen, "654321");
        assertEquals("Incorrect PIN", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        unlockWithPin(screen, "123456");
        assertLetThrough(screen);
        // Fingerprint as the only option still opens the combined screen.
        options(0, 0, 1);
        screen = open(front(CHAT), MainAppUnlockActivity.class);
        front(app().getPackageName());
        screen.findViewById(R.id.image_card_finger).performClick();
        // Lets the prompt come up before its session is ended as a success.
        settle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertLetThrough(screen);
    }

    /** Setup turns the lock on; switched off, a new start of the app opens no lock screen; on again, it does. */
    @Test
    public void onOffSwitchHoldsAcrossStarts() {
        CheckBox onOff = settings().findViewById(R.id.chk_on_off);
        // Setup in lockChat() has left the lock switched on.
        assertTrue(onOff.isChecked());
        onOff.performClick();
        // The old service is destroyed and a new one created, as after the app is started again,
        // but without startCommand.
        service.destroy();
        Robolectric.buildActivity(SplashActivity.class).setup();
        service = Robolectric.buildService(LockService.class).create();
        assertNull(front(CHAT));
        // Switched on again on the same settings screen, CHAT is locked after this app was in
        // front once.
        onOff.performClick();
        front(app().getPackageName());
        open(front(CHAT), UnlockPinActivity.class);
    }

    /** A relock delay picked in the settings keeps a left app open until it runs out; "immediately" relocks at once. */
    @Test
    public void relockTimeDelaysRelockOfLeftApp() {
        // Item 4 is marked at first; item 1 is the 30-second choice, as the row's text then shows.
        assertEquals(4, pickRelockTime(1));
        assertEquals("30 seconds", ((TextView) settings().findViewById(R.id.app_lock_time)).getText().toString());
        Activity screen = open(front(CHAT), UnlockPinActivity.class);
        unlockWithPin(screen, "123456");
        assertLetThrough(screen);
        assertNull(front(CHAT));
        // After the first 30 s CHAT still comes back unlocked, with MAPS and CHAT taking turns in
        // front; only after a further 30 s does CHAT lock.
        ShadowLooper.idleMainLooper(30, SECONDS);
        assertNull(front(MAPS));
        assertNull(front(CHAT));
        assertNull(front(MAPS));
        ShadowLooper.idleMainLooper(30, SECONDS);
        // Unlocked again, so the check after picking item 4 starts from a let-through CHAT.
        unlockWithPin(open(front(CHAT), UnlockPinActivity.class), "123456");
        assertEquals(1, pickRelockTime(4));
        // With item 4 picked, leaving to MAPS and returning locks CHAT with no waiting.
        assertNull(front(MAPS));
        open(front(CHAT), UnlockPinActivity.class);
    }

    /** Taps the relock time row, picks a choice and returns the one marked before. */
    private static int pickRelockTime(int item) {
        // settings() builds a new main screen each time, so the row is read from the saved
        // setting.
        settings().findViewById(R.id.app_lock_time).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Read before the click changes it.
        int marked = dialog.getListView().getCheckedItemPosition();
        dialog.getListView().performItemClick(null, item, item);
        settle();
        // Picking an item is expected to close the dialog.
        assertFalse(dialog.isShowing());
        return marked;
    }

    /** Screen off locks the app let through again only with "lock with phone lock" on. */
    @Test
    public void screenOffLocksAgainOnlyWithPhoneLockOn() {
        unlockWithPin(open(front(CHAT), UnlockPinActivity.class), "123456");
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Without "lock_auto_screen" set, screen off leaves CHAT let through.
        assertNull(front(CHAT));
        assertFalse(locks.isLockedPackageName(CHAT));
        // With the setting on, the same broadcast makes CHAT lock on its next return.
        MainUtil.getInstance().putBoolean("lock_auto_screen", true);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        open(front(CHAT), UnlockPinActivity.class);
    }

    /** Reports a window to the accessibility service; returns the lock screen the lock service opened. */
    private Intent window(String pkg, String className) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        event.setClassName(className);
        // A new accessibility service per report, fed the event directly as the system would.
        Robolectric.buildService(LockAccessibilityService.class).create().get().onAccessibilityEvent(event);
        Intent reported = shadowOf(app()).getNextStartedService();
        if (reported != null) {
            // Whatever the accessibility service started is passed to the same lock service the
            // test holds, so its report reaches that service.
            service.withIntent(reported).startCommand(0, 2);
        }
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Activity windows reach the lock service; a keyboard window doesn't count as leaving the unlocked app. */
    @Test
    public void accessibilityReportsOnlyActivityWindows() {
        unlockWithPin(open(window(CHAT, CHAT + ".Main"), UnlockPinActivity.class), "123456");
        // A keyboard window opens nothing; CHAT coming back next still opens nothing, so the
        // keyboard did not count as leaving it.
        assertNull(window("com.example.keyboard", "android.inputmethodservice.SoftInputWindow"));
        assertNull(window(CHAT, CHAT + ".Main"));
        // Only the move to MAPS ends the let-through, so CHAT's next window opens the PIN screen.
        assertNull(window(MAPS, MAPS + ".Main"));
        open(window(CHAT, CHAT + ".Main"), UnlockPinActivity.class);
    }

    /** The restart alarm starts the stopped lock service; "accessservice" starts the accessibility service. */
    @Test
    public void restartAlarmStartsStoppedServices() {
        // init() must come before startAlarmManager(), which schedules the restart alarm fired
        // next.
        BackgroundManager.getInstance().init(app()).startAlarmManager();
        ShadowAlarmManager alarms = shadowOf(app().getSystemService(AlarmManager.class));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        settle();
        assertEquals(LockService.class.getName(), startedService());
        Intent restart = new Intent(app(), LockRestarterBroadcastReceiver.class).putExtra("type", "accessservice");
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app(), LockService.class);
        // The lock service is reported as running, so the receiver is expected to start only the
        // accessibility service.
        shadowOf(app().getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        app().sendBroadcast(restart);
        settle();
        assertEquals(LockAccessibilityService.class.getName(), startedService());
        // No second service start was queued.
        assertNull(shadowOf(app()).getNextStartedService());
    }

    private static String startedService() {
        // Takes one started service off the queue; with none queued the call fails on null.
        return shadowOf(app()).getNextStartedService().getComponent().getClassName();
    }
}
