package app.hider.lock.app.apphider.hideapps.apphider.applock.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import app.hider.lock.app.apphider.hideapps.apphider.applock.model.LockAutoTime;

/**
 * The relock time choices of the settings. A tap broadcasts SettingFragment.ON_ITEM_CLICK_ACTION
 * within this app with the choice ("info") and whether it is the last one ("isLast"), and closes
 * the dialog. The last choice, "immediately", is also the one marked when none was chosen yet.
 */
public class LockAutoTimeDialog {
    private static final LockAutoTime[] TIMES = {
            new LockAutoTime("15 seconds", 15 * 1000),
            new LockAutoTime("30 seconds", 30 * 1000),
            new LockAutoTime("1 minute", 60 * 1000),
            new LockAutoTime("5 minutes", 5 * 60 * 1000),
            new LockAutoTime("immediately", 0)};

    public static void show(Context context, String currentTitle, DialogInterface.OnDismissListener listener) {
        String[] titles = new String[TIMES.length];
        int checked = TIMES.length - 1;
        for (int i = 0; i < TIMES.length; i++) {
            titles[i] = TIMES[i].getTitle();
            if (titles[i].equals(currentTitle)) {
                checked = i;
            }
        }
        new AlertDialog.Builder(context)
                .setTitle("Lock again")
                .setSingleChoiceItems(titles, checked, (dialog, which) -> {
                    Intent intent = new Intent(SettingFragment.ON_ITEM_CLICK_ACTION);
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("info", TIMES[which]);
                    intent.putExtra("isLast", which == TIMES.length - 1);
                    context.sendBroadcast(intent);
                    dialog.dismiss();
                })
                .setOnDismissListener(listener)
                .show();
    }
}
