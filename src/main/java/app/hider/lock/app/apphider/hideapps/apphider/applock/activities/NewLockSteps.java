package app.hider.lock.app.apphider.hideapps.apphider.applock.activities;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import app.andrognito.pinlockview.IndicatorDots;
import app.andrognito.pinlockview.PinLockListener;
import app.andrognito.pinlockview.PinLockView;
import app.hider.lock.app.apphider.hideapps.apphider.applock.utils.LockPatternUtils;
import app.hider.lock.app.apphider.hideapps.apphider.applock.utils.LockPatternView;

/**
 * The "enter twice, compare" steps shared by the screens that create or change a PIN or a
 * pattern. Each step shows its progress in a tip TextView, saves the value once both entries
 * match, and then runs onSaved. A mismatch starts the step over.
 */
final class NewLockSteps {

    private NewLockSteps() {
    }

    /** A new 6-digit PIN typed twice, saved as "pin" in the "Pin" preferences. */
    static void askPin(final Activity activity, PinLockView pinLockView, IndicatorDots indicatorDots,
                       final TextView tip, final Runnable onSaved) {
        pinLockView.attachIndicatorDots(indicatorDots);
        pinLockView.setPinLength(6);
        pinLockView.setShowDeleteButton(true);
        tip.setText("Enter a new 6-digit PIN");
        pinLockView.setPinLockListener(new PinLockListener() {
            private String first;

            @Override
            public void onComplete(String pin) {
                if (first == null) {
                    first = pin;
                    tip.setText("Confirm your PIN");
                } else if (first.equals(pin)) {
                    activity.getSharedPreferences("Pin", Context.MODE_PRIVATE).edit().putString("pin", pin).apply();
                    onSaved.run();
                } else {
                    first = null;
                    tip.setText("Enter a new 6-digit PIN");
                    Toast.makeText(activity, "PIN does not match, try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onEmpty() {
            }

            @Override
            public void onPinChange(int pinLength, String intermediatePin) {
            }
        });
    }

    /** A new pattern of at least 4 cells drawn twice, saved through LockPatternUtils. */
    static void askPattern(final Activity activity, final LockPatternView patternView,
                           final TextView tip, final Runnable onSaved) {
        tip.setText("Draw an unlock pattern");
        patternView.setTactileFeedbackEnabled(true);
        patternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            private List<LockPatternView.Cell> first;

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                if (pattern.size() < 4) {
                    refuse("Connect at least 4 dots");
                } else if (first == null) {
                    first = pattern;
                    patternView.clearPattern();
                    tip.setText("Draw the pattern again to confirm");
                } else if (first.equals(pattern)) {
                    new LockPatternUtils(activity).saveLockPattern(pattern);
                    onSaved.run();
                } else {
                    first = null;
                    refuse("Patterns do not match, draw a new pattern");
                }
            }

            /** Shows the pattern in the Wrong colour for a moment, then clears it. */
            private void refuse(String message) {
                patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                tip.setText(message);
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                patternView.postDelayed(patternView::clearPattern, 500);
            }
        });
    }
}
