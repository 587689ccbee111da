/*
 * Drives the credential screens as a user would: choosing lock types on the splash, creating a PIN
 * and a pattern on setup, and unlocking the app itself by pattern, PIN or fingerprint. save() and
 * lockScreen() write the options, the PIN and the pattern straight into the stores the first test
 * checks after setup, so the unlock tests start from a finished setup. cells() turns grid numbers
 * 0-8 into the cells LockPatternUtils stores, and drawn() records what a LockPatternView paints so
 * its looks can be compared.
 */
package app.hider.lock.app.apphider.hideapps.apphider.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.widget.TextView;

import app.hider.lock.app.apphider.hideapps.apphider.applock.activities.MainActivity;
import app.hider.lock.app.apphider.hideapps.apphider.applock.activities.MainAppUnlockActivity;
import app.hider.lock.app.apphider.hideapps.apphider.applock.activities.SetPinPatternFingerPrintActivity;
import app.hider.lock.app.apphider.hideapps.apphider.applock.activities.SplashActivity;
import app.hider.lock.app.apphider.hideapps.apphider.applock.utils.LockPatternUtils;
import app.hider.lock.app.apphider.hideapps.apphider.applock.utils.LockPatternView;
import app.hider.lock.app.apphider.hideapps.apphider.applock.utils.MainUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CredentialsTest extends AppTest {
    /**
     * Six digits; setup takes them twice, once to choose and once to confirm.
     */
    private static final String PIN = "246810";

    /** Choosing PIN and pattern on the splash and creating both opens the main screen. */
    @Test
    public void splashNextCreatesPinAndPatternAndOpensMain() {
        // The splash is started with usage access and draw-over-apps both granted.
        grant(true, true);
        SplashActivity splash = splash();
        // Both radio buttons are clicked in turn, and the test expects both choices to hold, since
        // setup then asks for a PIN and a pattern.
        splash.findViewById(R.id.rbPin).performClick();
        splash.findViewById(R.id.rbPattern).performClick();
        splash.findViewById(R.id.next_btn).performClick();
        SetPinPatternFingerPrintActivity setup = next(splash, SetPinPatternFingerPrintActivity.class);
        // The splash finishes itself as it opens setup, so it is not left behind that screen.
        assertTrue(splash.isFinishing());
        typePin(setup.findViewById(R.id.pin_lock_view), PIN);
        // The second, matching entry confirms the PIN; only then is the pattern view expected to
        // show.
        typePin(setup.findViewById(R.id.pin_lock_view), PIN);
        LockPatternView pattern = setup.findViewById(R.id.pattern_lock_view);
        assertEquals(View.VISIBLE, pattern.getVisibility());
        // Top row then the middle-right cell: four cells, the minimum the second test's message
        // names; the second draw confirms it.
        draw(pattern, 0, 1, 2, 5);
        draw(pattern, 0, 1, 2, 5);
        next(setup, MainActivity.class);
        // Read with the default true, so only a stored false passes, which shows setup wrote the
        // flag rather than leaving it unset.
        assertFalse(MainUtil.getInstance().getBoolean("is_lock", true));
        assertEquals(PIN, app().getSharedPreferences("Pin", 0).getString("pin", null));
        // cells(0, 1, 2, 5) gives (0,0), (0,1), (0,2), (1,2), compared with the saved pattern.
        assertTrue(new LockPatternUtils(app()).checkPattern(cells(0, 1, 2, 5)));
    }

    /** A different second PIN and a 3-cell pattern are refused with their message; nothing is saved. */
    @Test
    public void mismatchedPinAndShortPatternAreRefused() {
        // PIN and pattern on, fingerprint off, set directly instead of through the splash.
        options(1, 1, 0);
        SetPinPatternFingerPrintActivity setup =
                Robolectric.buildActivity(SetPinPatternFingerPrintActivity.class).setup().get();
        View pad = setup.findViewById(R.id.pin_lock_view);
        typePin(pad, PIN);
        // A second entry that differs from the first is a mismatch: a message, no saved PIN, and
        // the pad stays up for another try.
        typePin(pad, "135790");
        assertEquals("PIN does not match, try again", ShadowToast.getTextOfLatestToast());
        assertFalse(app().getSharedPreferences("Pin", 0).contains("pin"));
        assertEquals(View.VISIBLE, pad.getVisibility());
        // After a mismatch both entries start over; two matching entries are accepted.
        typePin(pad, PIN);
        typePin(pad, PIN);
        LockPatternView pattern = setup.findViewById(R.id.pattern_lock_view);
        // Three cells, one short of the minimum of four.
        draw(pattern, 0, 1, 2);
        assertEquals("Connect at least 4 dots", ShadowToast.getTextOfLatestToast());
        // Drawing the short pattern again as if to confirm it must not save it either.
        draw(pattern, 0, 1, 2);
        assertFalse(new LockPatternUtils(app()).checkPattern(cells(0, 1, 2)));
        // No screen opened, so setup did not go on after a refused input.
        assertNull(shadowOf(setup).getNextStartedActivity());
    }

    /** A restart opens the unlock screen pattern first; a wrong pattern stays, the right one opens main. */
    @Test
    public void restartUnlocksWithPattern() {
        grant(true, true);
        // Writes options, PIN and pattern as a finished setup would, so the splash treats the app
        // as set up.
        save(1, 1, 0);
        // splash() runs the looper past the splash delay, after which it is expected to open the
        // unlock screen.
        MainAppUnlockActivity lock = next(splash(), MainAppUnlockActivity.class);
        // This extra marks the unlock as one for this app itself; the lock service uses
        // "lock_from_finish" for locked apps.
        assertEquals("lock_from_lock_main_activity", lock.getIntent().getStringExtra("lock_from"));
        // With pattern and PIN on and fingerprint off, the pattern shows first, the dialpad card
        // offers the switch and the finger card is hidden.
        assertShown(lock, R.id.image_card_pattern, R.id.pattern_lock_view, R.id.image_card_dialpad);
        assertHidden(lock, R.id.pin_lock_view, R.id.image_card_finger);
        LockPatternView pattern = lock.findViewById(R.id.pattern_lock_view);
        // Differs from the saved 0, 1, 2, 5 only in its last cell.
        draw(pattern, 0, 1, 2, 4);
        // drawn() records each path's colour as an int, so a wrong pattern is expected to be
        // painted in Color.RED.
        assertTrue(drawn(pattern).contains("path " + Color.RED));
        assertEquals(lock.getString(R.string.password_error_count),
                ((TextView) lock.findViewById(R.id.unlock_fail_tip)).getText().toString());
        assertStays(lock);
        // The right pattern on the same view, after a wrong one, still unlocks.
        draw(pattern, 0, 1, 2, 5);
        next(lock, MainActivity.class);
    }

    /** Tapping a card switches to its input; a wrong PIN is refused, the right PIN opens main. */
    @Test
    public void pinCardUnlocksWithPin() {
        MainAppUnlockActivity lock = lockScreen(1, 1, 0);
        lock.findViewById(R.id.image_card_dialpad).performClick();
        assertShown(lock, R.id.pin_lock_view);
        assertHidden(lock, R.id.pattern_lock_view);
        typePin(lock.findViewById(R.id.pin_lock_view), "135790");
        assertEquals("Incorrect PIN", ShadowToast.getTextOfLatestToast());
        assertStays(lock);
        // Switching to the pattern and back must leave the PIN pad usable for the right PIN.
        lock.findViewById(R.id.image_card_pattern).performClick();
        assertShown(lock, R.id.pattern_lock_view);
        assertHidden(lock, R.id.pin_lock_view);
        lock.findViewById(R.id.image_card_dialpad).performClick();
        typePin(lock.findViewById(R.id.pin_lock_view), PIN);
        next(lock, MainActivity.class);
    }

    /** The fingerprint card opens the biometric prompt, and a success opens main. */
    @Test
    public void fingerprintCardUnlocks() {
        // Set before the screen is built, so the screen sees fingerprint hardware that can
        // authenticate.
        fingerprint(true);
        MainAppUnlockActivity lock = lockScreen(1, 0, 1);
        // The finger view stays hidden until its card is tapped.
        assertHidden(lock, R.id.finger_lock_view);
        lock.findViewById(R.id.image_card_finger).performClick();
        assertShown(lock, R.id.finger_lock_view);
        assertHidden(lock, R.id.pin_lock_view);
        // Lets the screen's queued work show the biometric prompt before the test looks for it.
        settle();
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        // Ends the prompt's session as a successful fingerprint match.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        settle();
        next(lock, MainActivity.class);
    }

    /** With "lock_is_hide_line" on, a drawn pattern looks like an empty grid. */
    @Test
    public void hiddenLineDrawsNoPattern() {
        // Built without any activity and laid out by hand at 300 by 300, so draw() in AppTest
        // skips its own measuring.
        LockPatternView view = new LockPatternView(app());
        view.layout(0, 0, 300, 300);
        // What the untouched grid paints, for comparison after a pattern.
        List<String> empty = drawn(view);
        // Cell 5 is touched at x = (2 + 0.5) * 300 / 3 = 250, y = (1 + 0.5) * 300 / 3 = 150.
        draw(view, 0, 1, 2, 5);
        assertNotEquals(empty, drawn(view));
        // Set after the pattern was drawn, so the view is expected to read the setting each time
        // it paints.
        MainUtil.getInstance().putBoolean("lock_is_hide_line", true);
        assertEquals(empty, drawn(view));
    }

    private static SplashActivity splash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Four seconds of looper time is expected to cover the splash's wait before it opens its
        // next screen.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        return splash;
    }

    private static void save(int pin, int pattern, int finger) {
        options(pin, pattern, finger);
        // commit() writes before returning, so the screens built next find the PIN.
        app().getSharedPreferences("Pin", 0).edit().putString("pin", PIN).commit();
        new LockPatternUtils(app()).saveLockPattern(cells(0, 1, 2, 5));
        // The same false value the first test finds after setup.
        MainUtil.getInstance().putBoolean("is_lock", false);
    }

    private static MainAppUnlockActivity lockScreen(int pin, int pattern, int finger) {
        save(pin, pattern, finger);
        // The same extra the splash puts on its intent, as the restart test checks.
        Intent intent = new Intent(app(), MainAppUnlockActivity.class)
                .putExtra("lock_from", "lock_from_lock_main_activity");
        return Robolectric.buildActivity(MainAppUnlockActivity.class, intent).setup().get();
    }

    private static List<LockPatternView.Cell> cells(int... indexes) {
        List<LockPatternView.Cell> cells = new ArrayList<>();
        for (int index : indexes) {
            // Row index / 3, column index % 3: 5 gives row 1, column 2.
            cells.add(LockPatternView.Cell.of(index / 3, index % 3));
        }
        return cells;
    }

    private static void assertShown(Activity activity, int... ids) {
        for (int id : ids) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    private static void assertHidden(Activity activity, int... ids) {
        for (int id : ids) {
            // GONE, not INVISIBLE: hidden views must also take no space.
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
    }

    private static void assertStays(Activity activity) {
        // Staying means both that nothing was opened and that the screen did not close itself.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    /** The paths and dots the view draws, with their colours. */
    private static List<String> drawn(View view) {
        List<String> calls = new ArrayList<>();
        // A bitmap-backed canvas, so every other drawing call still works; only paths and circles
        // are recorded.
        view.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                calls.add("path " + paint.getColor());
            }

            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) {
                // Position and radius are kept too, so a dot that moves or grows when touched
                // changes the list.
                calls.add("dot " + x + " " + y + " " + radius + " " + paint.getColor());
            }
        });
        return calls;
    }
}
