// Stand-in for the PinLockView library's keypad (the library can't be had here): rows of digit
// Buttons "1".."9", "0" and a "DEL" Button (hidden by setShowDeleteButton(false)) that build the PIN and report it to a PinLockListener.
package app.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class PinLockView extends LinearLayout {
    private final StringBuilder pin = new StringBuilder();
    private final Button deleteButton;
    private int pinLength = 4;
    private PinLockListener listener;
    private IndicatorDots indicatorDots;

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int row = 0; row < 3; row++) {
            LinearLayout keys = addRow();
            for (int col = 1; col <= 3; col++) {
                addKey(keys, digitKey(String.valueOf(row * 3 + col)));
            }
        }
        LinearLayout lastRow = addRow();
        deleteButton = new Button(context);
        deleteButton.setText("DEL");
        deleteButton.setOnClickListener(v -> deleteDigit());
        addKey(lastRow, deleteButton);
        addKey(lastRow, digitKey("0"));
        addKey(lastRow, new View(context));
    }

    public void setPinLength(int pinLength) {
        this.pinLength = pinLength;
        if (indicatorDots != null) {
            indicatorDots.setPinLength(pinLength);
        }
    }

    public void setShowDeleteButton(boolean showDeleteButton) {
        deleteButton.setVisibility(showDeleteButton ? VISIBLE : INVISIBLE);
    }

    public void attachIndicatorDots(IndicatorDots indicatorDots) {
        this.indicatorDots = indicatorDots;
        indicatorDots.setPinLength(pinLength);
        indicatorDots.updateDots(pin.length());
    }

    public void setPinLockListener(PinLockListener listener) {
        this.listener = listener;
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private static void addKey(LinearLayout row, View key) {
        row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    private Button digitKey(String digit) {
        Button key = new Button(getContext());
        key.setText(digit);
        key.setOnClickListener(v -> addDigit(digit));
        return key;
    }

    private void addDigit(String digit) {
        if (pin.length() >= pinLength) {
            return;
        }
        pin.append(digit);
        showCount();
        String entered = pin.toString();
        if (listener != null) {
            listener.onPinChange(entered.length(), entered);
        }
        if (entered.length() == pinLength) {
            if (listener != null) {
                listener.onComplete(entered);
            }
            pin.setLength(0);
            showCount();
        }
    }

    private void deleteDigit() {
        if (pin.length() == 0) {
            return;
        }
        pin.deleteCharAt(pin.length() - 1);
        showCount();
        if (listener != null) {
            listener.onPinChange(pin.length(), pin.toString());
            if (pin.length() == 0) {
                listener.onEmpty();
            }
        }
    }

    private void showCount() {
        if (indicatorDots != null) {
            indicatorDots.updateDots(pin.length());
        }
    }
}
