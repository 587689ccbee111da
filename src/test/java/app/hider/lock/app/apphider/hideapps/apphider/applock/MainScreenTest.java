/*
 * Drives the main screen under Robolectric against launcher activities registered on the shadow
 * package manager before each test. Each test opens MainActivity, reads names from the children of
 * the list view, and clicks a row's lock checkbox to read that row's status text. Opening a new
 * activity is how stored lock states are checked, and the ad test also collects String events
 * posted on the default EventBus.
 */
package app.hider.lock.app.apphider.hideapps.apphider.applock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.*;
import android.widget.TextView;
import androidx.viewpager2.widget.ViewPager2;
import app.hider.lock.app.apphider.hideapps.apphider.applock.activities.MainActivity;
import app.hider.lock.app.apphider.hideapps.apphider.applock.services.LoadAppListService;
import java.util.*;
import org.greenrobot.eventbus.*;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

public class MainScreenTest extends AppTest {
    private final List<String> adEvents = new ArrayList<>();

    @Before
    public void installApps() throws Exception {
        for (String name : List.of("Zeta", "Settings", "Alpha")) install(name);
    }

    private static void install(String name) throws Exception {
        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        // Settings gets the com.android.settings package and every other name gets com.<name>, so
        // Alpha becomes com.Alpha, the package the sync test deletes; the assertions expect
        // Settings first and marked as favourite.
        ComponentName launcher = new ComponentName(name.equals("Settings") ? "com.android.settings" : "com." + name, "Main");
        packages.addActivityIfNotPresent(launcher).nonLocalizedLabel = name;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
    }

    private static MainActivity open() {
        // setup() runs the activity through create, start and resume; waiting for an app_name view
        // covers rows that appear only once the list is loaded.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> main.findViewById(R.id.app_name) != null);
        return main;
    }

    private static List<String> names(MainActivity main) {
        ViewGroup list = main.findViewById(R.id.recycler_view2);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) names.add(((TextView) list.getChildAt(i).findViewById(R.id.app_name)).getText().toString());
        return names;
    }

    private static View row(MainActivity main, String name) {
        // A name that is not listed gives index -1, getChildAt then returns null, and the caller
        // fails with a NullPointerException.
        return ((ViewGroup) main.findViewById(R.id.recycler_view2)).getChildAt(names(main).indexOf(name));
    }

    private static String tick(MainActivity main, String name) {
        row(main, name).findViewById(R.id.checkbox_app_lock).performClick();
        return ((TextView) row(main, name).findViewById(R.id.app_status)).getText().toString();
    }

    private static void assertBatteryRequest(MainActivity main) {
        Uri app = Uri.parse("package:" + app().getPackageName());
        // filterEquals ignores extras, so only the action and this app's package: URI are
        // compared; getNextStartedActivity also takes the intent off the queue.
        assertTrue(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, app).filterEquals(shadowOf(main).getNextStartedActivity()));
    }

    @Subscribe
    public void onAdEvent(String event) {
        adEvents.add(event);
    }

    /** Lists installed apps, favourites first and marked; a tick locks an app for good, an untick unlocks it. */
    @Test
    public void listsAppsFavouritesFirstAndTicksLockThem() {
        MainActivity main = open();
        assertEquals(List.of("Settings", "Alpha", "Zeta"), names(main));
        assertTrue(row(main, "Settings").findViewById(R.id.app_favourite).isShown() && !row(main, "Alpha").findViewById(R.id.app_favourite).isShown());
        assertEquals("Locked", tick(main, "Zeta"));
        // Each open() builds a new activity, so Unlocked here proves the first tick was stored;
        // the third tick locks again.
        assertEquals("Unlocked", tick(main = open(), "Zeta"));
        assertEquals("Locked", tick(open(), "Zeta"));
    }

    /** First lock tick after a start shows the interstitial, once; lock ticks ask for battery exemption unless exempt, on Xiaomi via a popup. */
    @Test
    public void lockTicksShowAdOnceAndAskBatteryExemption() {
        app().getSharedPreferences("checkAdsOneTime", 0).edit().putString("lockMode", "lock").commit();
        EventBus.getDefault().register(this);
        MainActivity main = open();
        tick(main, "Alpha");
        assertBatteryRequest(main);
        ShadowBuild.setManufacturer("Xiaomi");
        tick(main, "Zeta");
        // On Xiaomi nothing starts directly; a one-slide popup appears instead, and its next
        // button opens the same request.
        assertNull(shadowOf(main).getNextStartedActivity());
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(1, ((ViewPager2) popup.findViewById(R.id.sliderviewpager)).getAdapter().getItemCount());
        popup.findViewById(R.id.permission_next_button).performClick();
        assertBatteryRequest(main);
        // Once the app is exempt, a further lock tick starts nothing and opens no new dialog.
        shadowOf(app().getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app().getPackageName(), true);
        tick(main, "Settings");
        assertNull(shadowOf(main).getNextStartedActivity());
        assertSame(popup, ShadowDialog.getLatestDialog());
        // Three lock ticks gave a single "0" event.
        assertEquals(List.of("0"), adEvents);
        assertEquals("Unlocked", tick(open(), "Alpha"));
    }

    /** The app list service adds new apps unlocked, drops removed ones, keeps lock states. */
    @Test
    public void appListServiceSyncsWithInstalledApps() throws Exception {
        tick(open(), "Zeta");
        shadowOf(app().getPackageManager()).deletePackage("com.Alpha");
        install("Beta");
        // Flags 0 and start id 1; the wait until the service stops itself marks the sync as
        // finished.
        Service service = Robolectric.buildService(LoadAppListService.class).create().startCommand(0, 1).get();
        await(() -> shadowOf(service).isStoppedBySelf());
        MainActivity main = open();
        assertEquals(List.of("Settings", "Beta", "Zeta"), names(main));
        // Beta arrives unlocked, so its tick locks it, while Zeta's earlier lock survives and its
        // tick unlocks.
        assertEquals("Locked", tick(main, "Beta"));
        assertEquals("Unlocked", tick(main, "Zeta"));
    }
}
