// Stand-in for the PinLockView library's PinLockListener: told about the PIN typed on a PinLockView.
package app.andrognito.pinlockview;

public interface PinLockListener {
    /** The PIN reached the set length. */
    void onComplete(String pin);

    /** The PIN was deleted back to nothing. */
    void onEmpty();

    /** A key changed the PIN. */
    void onPinChange(int pinLength, String intermediatePin);
}
