package app.hider.lock.app.apphider.hideapps.apphider.applock.utils;

import java.util.List;

/**
 * Listens to a LockPatternView and passes each finished pattern on to the screen's own
 * onPatternListener.
 */
public class LockPatternViewPattern implements LockPatternView.OnPatternListener {

    public interface onPatternListener {
        void onPatternDetected(List<LockPatternView.Cell> pattern);
    }

    private onPatternListener mPatternListener;

    /** The screen still registers this object on the view with setOnPatternListener. */
    public LockPatternViewPattern(LockPatternView lockPatternView) {
    }

    public void setPatternListener(onPatternListener patternListener) {
        mPatternListener = patternListener;
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        if (mPatternListener != null) {
            mPatternListener.onPatternDetected(pattern);
        }
    }
}
