package com.tormeren.app.manager;

import android.content.res.Resources;

import com.game.motionelf.R;
import com.tormeren.app.activity.TormerenAppActivity;

/**
 * Shows a yes/no question on the main thread. The "yes" answer is the negative button, whose
 * listener runs the activity's action "code" on the package (4 delete APK, 5 uninstall).
 */
class ConfirmDialogTask implements Runnable {
    private final TormerenAppActivity activity;
    private final String message;
    private final int code;
    private final String packageName;

    ConfirmDialogTask(TormerenAppActivity activity, String message, int code, String packageName) {
        this.activity = activity;
        this.message = message;
        this.code = code;
        this.packageName = packageName;
    }

    /**
     * Captures everything the dialog needs, so the task can be posted to the main thread and run
     * later.
     */
    @Override
    public void run() {
        Resources res = activity.getResources();
        // Title and button labels are read from resources at run time. code and packageName go to
        // the dialog's button listener unchanged.
        activity.showConfirmDialog(res.getString(R.string.str_msg_title), message,
                res.getString(R.string.str_button_yes), res.getString(R.string.str_button_no), code, packageName);
    }
}
