/*
 * A PopupWindow built on the given Activity, which also implements View.OnClickListener so it can
 * act as a click handler for views.
 */
package app.hider.lock.app.apphider.hideapps.apphider.applock.utils;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

public class UnLockMenuPopWindow extends PopupWindow implements View.OnClickListener {
    public UnLockMenuPopWindow(Activity activity, String type, boolean phoneLocked) {
        super(activity);


    }

    @Override
    public void onClick(View v) {
    }
}
