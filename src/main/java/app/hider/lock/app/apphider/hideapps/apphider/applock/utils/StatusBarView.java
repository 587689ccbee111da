/*
 * A plain View with only the two standard constructors, so it can be created in code or inflated
 * from layout XML.
 */
package app.hider.lock.app.apphider.hideapps.apphider.applock.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class StatusBarView extends View {
    public StatusBarView(Context context) {
        super(context);
    }

    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
