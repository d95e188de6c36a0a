package com.tormeren.app.activity;

import android.content.DialogInterface;

/**
 * "Install the Google framework first": starts the framework install (action 10).
 */
class GpInstallListener implements DialogInterface.OnClickListener {
    final TormerenAppActivity activity;

    GpInstallListener(TormerenAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is closed first, then action 10 runs with an empty argument.
        dialog.dismiss();
        activity.handleAction(10, "");
    }
}
