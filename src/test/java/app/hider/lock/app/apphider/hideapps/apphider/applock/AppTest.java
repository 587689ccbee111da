package app.hider.lock.app.apphider.hideapps.apphider.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.hider.lock.app.apphider.hideapps.apphider.applock.activities.MainActivity;
import app.hider.lock.app.apphider.hideapps.apphider.applock.utils.LockPatternView;
import app.hider.lock.app.apphider.hideapps.apphider.applock.utils.PreferenceManager;

import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the app's tests share: the user's taps, PIN and pattern input, permission grants, and
 * following the screen that one screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Subscribers of an earlier test must not hear this test's events. */
    @After
    public void dropEventBus() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Usage access and draw-over-apps as the user left them in the system settings. */
    protected static void grant(boolean usageAccess, boolean overlay) {
        AppOpsManager appOps = app().getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(),
                usageAccess ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
        ShadowSettings.setCanDrawOverlays(overlay);
    }

    /** Whether the device's fingerprint hardware can authenticate. */
    protected static void fingerprint(boolean available) {
        ShadowBiometricManager biometrics = Shadow.extract(app().getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(available);
    }

    /** The lock types chosen: PIN, pattern and fingerprint, each 1 for on. */
    protected static void options(int pin, int pattern, int finger) {
        PreferenceManager.getInstance().setPinOption(app(), pin);
        PreferenceManager.getInstance().setPatternOption(app(), pattern);
        PreferenceManager.getInstance().setFingerPrintOption(app(), finger);
    }

    /** Runs what the main looper has due, giving background work some real time. */
    protected static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settles until background work (a load, the document store) shows its result, at most 20 s. */
    protected static void await(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            settle();
        }
    }

    /** The screen that `from` opened, checked to be `screen` and brought up. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened from " + from.getClass().getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A new start of the main screen, on its settings tab. */
    protected static MainActivity settings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_settings).performClick();
        settle();
        return main;
    }

    /** Taps the PIN pad's keys. */
    protected static void typePin(View pad, String digits) {
        for (char digit : digits.toCharArray()) {
            findButton(pad, String.valueOf(digit)).performClick();
        }
    }

    protected static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws a pattern through the cells numbered 0-8, row by row. */
    protected static void draw(LockPatternView view, int... cells) {
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 300, 300);
        }
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(touch(view, action, time, cells[i]));
        }
        view.dispatchTouchEvent(touch(view, MotionEvent.ACTION_UP, time, cells[cells.length - 1]));
    }

    private static MotionEvent touch(View view, int action, long time, int cell) {
        float x = (cell % 3 + 0.5f) * view.getWidth() / 3;
        float y = (cell / 3 + 0.5f) * view.getHeight() / 3;
        return MotionEvent.obtain(time, time, action, x, y, 0);
    }
}
