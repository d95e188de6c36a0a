/*
 * Closes the confirm dialog, then runs the activity's handleAction with the code and package name
 * captured when the dialog was built.
 */
package com.tormeren.app.activity;

import android.content.DialogInterface;

/**
 * Button of the confirm dialog that carries the action: runs handleAction(code, packageName).
 */
class CancelListener implements DialogInterface.OnClickListener {
    final TormerenAppActivity activity;
    private final int code;
    private final String packageName;

    CancelListener(TormerenAppActivity activity, int code, String packageName) {
        this.activity = activity;
        this.code = code;
        this.packageName = packageName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dismissal comes first, so the dialog closes even if handleAction throws.
        dialog.dismiss();
        activity.handleAction(code, packageName);
    }
}
