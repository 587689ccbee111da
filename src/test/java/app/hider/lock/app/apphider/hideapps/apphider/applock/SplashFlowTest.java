/*
 * Walks SplashActivity's first-start flow under Robolectric: the logo and countdown, the lock-type
 * choice, the bottom sheet of three permissions with their settings screens, the Xiaomi assistance
 * popup, the path to the unlock screen on later starts and the loading of ad ids. Time advances
 * only by idling the main looper, and every start builds a fresh activity so stored choices can be
 * checked. Settings screens are answered with a cancelled result, so what the sheet shows comes
 * from the grant state set before returning.
 */
package app.hider.lock.app.apphider.hideapps.apphider.applock;

import static android.app.AppOpsManager.*;
import static android.provider.Settings.*;
import static app.hider.lock.app.apphider.hideapps.apphider.applock.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.widget.CompoundButton;

import androidx.viewpager2.widget.ViewPager2;

import app.hider.lock.app.apphider.hideapps.apphider.applock.activities.*;
import app.hider.lock.app.apphider.hideapps.apphider.applock.utils.*;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.greenrobot.eventbus.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;

public class SplashFlowTest extends AppTest {
    /**
     * A fresh folder per test; the ad-id test points the firestore.dir property at it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void clearStore() {
        // System properties are process-wide, so clearing this keeps the deleted folder from
        // reaching later tests.
        java.lang.System.clearProperty("firestore.dir");
    }

    /** The logo, the lock-type choice after the countdown; no fingerprint row without hardware. */
    @Test
    public void firstStartShowsLogoThenLockTypeChoice() {
        SplashActivity splash = start();
        idle(2900);
        assertChoiceShown(splash, false);
        // Hidden 2900 ms after start and shown 200 ms later, so the countdown ends between 2900
        // and 3100 ms.
        idle(200);
        assertChoiceShown(splash, true);
        assertTrue(splash.findViewById(fingerLayout).isShown());
        fingerprint(false);
        assertFalse(choice().findViewById(fingerLayout).isShown());
    }

    /** Next asks for a type; the switches come back on the next start, fingerprint only with hardware. */
    @Test
    public void lockTypeIsRequiredAndRestored() {
        SplashActivity splash = choice();
        tap(splash, next_btn);
        assertEquals("Please choose security type", ShadowToast.getTextOfLatestToast());
        tap(splash, rbPattern);
        tap(splash, rbFinger);
        splash = choice();
        // Pattern and fingerprint ticks made on one start come back checked on the next, in the
        // order PIN, pattern, fingerprint.
        assertChecked(splash, false, true, true);
        tap(splash, rbPattern);
        fingerprint(false);
        splash = choice();
        // With pattern unticked and no hardware nothing is checked, so Next starts no activity.
        assertChecked(splash, false, false, false);
        tap(splash, next_btn);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** The permission sheet shows the grants and opens each settings screen again until all are granted. */
    @Test
    public void permissionSheetOpensSettingsUntilAllGranted() {
        // grant's two flags line up with the sheet's first two toggles, usage access and overlay,
        // as the sheet checks show; canWrite drives the third.
        grant(false, false);
        canWrite(false);
        SplashActivity splash = choiceNext();
        sheet(false, false, false);
        // Returning from usage access without granting leaves all three unchecked, and the same
        // button opens the same screen again.
        back(splash, open(splash, btn_permission, ACTION_USAGE_ACCESS_SETTINGS));
        sheet(false, false, false);
        Intent settings = open(splash, btn_permission, ACTION_USAGE_ACCESS_SETTINGS);
        grant(true, false);
        back(splash, settings);
        // Usage access now shows granted while overlay, returned from without a grant, stays
        // unchecked.
        back(splash, open(splash, btn_permission2, ACTION_MANAGE_OVERLAY_PERMISSION));
        sheet(true, false, false);
        settings = open(splash, btn_permission2, ACTION_MANAGE_OVERLAY_PERMISSION);
        assertEquals(Uri.parse("package:" + app().getPackageName()), settings.getData());
        grant(true, true);
        back(splash, settings);
        back(splash, open(splash, btn_permission3, ACTION_MANAGE_WRITE_SETTINGS));
        sheet(true, true, false);
        settings = open(splash, btn_permission3, ACTION_MANAGE_WRITE_SETTINGS);
        canWrite(true);
        back(splash, settings);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** On a Xiaomi: the assistance slides, then the MIUI editor, or the overlay screen without it. */
    @Test
    public void xiaomiOverlayGoesThroughAssistancePopup() {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        grant(true, false);
        SplashActivity splash = choiceNext();
        Dialog sheet = sheet(true, false, true);
        // On Xiaomi the overlay button opens a popup of two slides whose next button starts the
        // MIUI permission editor.
        Intent editor = assist(splash);
        assertEquals("miui.intent.action.APP_PERM_EDITOR", editor.getAction());
        assertEquals("com.miui.securitycenter", editor.getComponent().getPackageName());
        assertEquals(app().getPackageName(), editor.getStringExtra("extra_pkgname"));
        grant(true, true);
        back(splash, editor);
        assertFalse(sheet.isShowing());
        grant(true, false);
        tap(splash, next_btn);
        sheet(true, false, true);
        ResolveInfo overlay = new ResolveInfo();
        overlay.activityInfo = shadowOf(app().getPackageManager()).addActivityIfNotPresent(new ComponentName("android", "O"));
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + app().getPackageName())), overlay);
        // With checkActivities(true), starting an intent no activity resolves throws
        // ActivityNotFoundException; only the overlay intent has a resolver registered above, so
        // the popup now ends in the overlay screen instead of the editor.
        shadowOf(app()).checkActivities(true);
        assertEquals(ACTION_MANAGE_OVERLAY_PERMISSION, assist(splash).getAction());
    }

    /** A later start opens the app's unlock screen (not once left), or the choice when no type is saved. */
    @Test
    public void laterStartOpensUnlockOrChoiceWithoutType() {
        MainUtil.getInstance().putBoolean("is_lock", false);
        PreferenceManager.getInstance().setPatternOption(app(), 1);
        SplashActivity splash = start();
        // Leaving with back during the countdown means nothing opens once it ends.
        splash.onBackPressed();
        idle(3000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        splash = start();
        idle(3000);
        // With a pattern type saved, the countdown ends in the unlock screen for the app's own
        // package, and the splash finishes.
        Intent unlock = next(splash, MainAppUnlockActivity.class).getIntent();
        assertEquals(app().getPackageName(), unlock.getStringExtra("lock_package_name"));
        assertEquals("lock_from_lock_main_activity", unlock.getStringExtra("lock_from"));
        assertTrue(splash.isFinishing());
        PreferenceManager.getInstance().setPatternOption(app(), 0);
        splash = choice();
        assertChoiceShown(splash, true);
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Pattern option 0 counts as no type saved: the choice shows, nothing starts, and is_lock,
        // set false above, is true again.
        assertTrue(MainUtil.getInstance().getBoolean("is_lock", false));
    }

    /** Stored ad ids reach the preferences and the interstitial loaders; without them the defaults stand. */
    @Test
    public void remoteAdIdsReplaceDefaults() throws Exception {
        Events events = new Events();
        EventBus.getDefault().register(events);
        String banner = "ca-app-pub-3940256099942544/6300978111";
        SharedPreferences ids = app().getSharedPreferences("ad_ids", 0);
        SharedPreferences banners = app().getSharedPreferences("Banner", 0);
        java.lang.System.setProperty("firestore.dir", folder.getRoot().getPath());
        // Against an empty folder a start stores no ids, posts no events and keeps the default
        // banner id.
        start();
        settle();
        assertTrue(ids.getAll().isEmpty());
        assertEquals(banner, banners.getString("banner_one", null));
        assertTrue(events.isEmpty());
        // Each remote key maps to a preference key, e.g. openad to app_open and fm_interstitial1
        // to adx_inter_1, as the map below asserts.
        Files.write(new File(folder.newFolder("apphider"), "ad_ids.properties").toPath(),
                "openad=o\ninterstitial1=i1\ninterstitial2=i2\nbanner1=b1\nbanner2=b2\nfm_interstitial1=f1".getBytes());
        start();
        // The ids arrive after start() returns, so the test waits for both "0" events.
        await(() -> events.size() == 2);
        assertEquals(Map.of("app_open", "o", "inter_one", "i1", "inter_two", "i2", "banner_one", "b1",
                "banner_two", "b2", "adx_inter_1", "f1"), ids.getAll());
        assertEquals(List.of("0", "0"), events);
        // The start that fetched the ids still has the default banner; banner_one becomes b1 only
        // on the next start.
        assertEquals(banner, banners.getString("banner_one", null));
        start();
        assertEquals("b1", banners.getString("banner_one", null));
    }

    public static class Events extends ArrayList<String> {
        @Subscribe
        public void on(String event) { add(event); }
    }

    private static SplashActivity start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), SplashActivity.class.getName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private static SplashActivity choice() {
        SplashActivity splash = start();
        // 3000 ms passes the countdown, so the choice is showing on return.
        idle(3000);
        return splash;
    }

    private static SplashActivity choiceNext() {
        SplashActivity splash = choice();
        // Choosing PIN and pressing Next brings up the permission sheet the sheet checks expect.
        tap(splash, rbPin);
        tap(splash, next_btn);
        return splash;
    }

    private static void canWrite(boolean allowed) {
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(OPSTR_WRITE_SETTINGS, Process.myUid(),
                app().getPackageName(), allowed ? MODE_ALLOWED : MODE_ERRORED);
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void assertChoiceShown(Activity splash, boolean shown) {
        assertEquals(shown, splash.findViewById(permission_dialog).isShown());
        assertEquals(!shown, splash.findViewById(title_layout).isShown());
    }

    private static void assertChecked(Activity splash, boolean... checked) {
        int[] ids = {rbPin, rbPattern, rbFinger};
        for (int i = 0; i < 3; i++) {
            assertEquals(checked[i], ((CompoundButton) splash.findViewById(ids[i])).isChecked());
        }
    }

    private static Dialog sheet(boolean... granted) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        int[] ids = {btn_permission, btn_permission2, btn_permission3};
        for (int i = 0; i < 3; i++) {
            assertEquals(granted[i], ((CompoundButton) sheet.findViewById(ids[i])).isChecked());
        }
        return sheet;
    }

    private static Intent open(Activity splash, int id, String action) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        // Settings screens are started for a result; this takes the oldest such record off the
        // queue.
        Intent opened = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(action, opened.getAction());
        return opened;
    }

    private static void back(Activity splash, Intent settings) {
        // A cancelled result with no data, as from pressing back; grants changed before this call
        // are what the splash sees on return.
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
    }

    private static Intent assist(Activity splash) {
        ShadowDialog.getLatestDialog().findViewById(btn_permission2).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(2, ((ViewPager2) popup.findViewById(sliderviewpager)).getAdapter().getItemCount());
        popup.findViewById(permission_next_button).performClick();
        assertFalse(popup.isShowing());
        return shadowOf(splash).getNextStartedActivityForResult().intent;
    }
}
