package com.tormeren.app.activity;

import android.content.DialogInterface;

/**
 * Positive button of the check dialog: for codes 0 and 3 it is "install" and installs the
 * engine (action 7); for the other codes it is the "no" label and only closes the dialog.
 */
class CheckPositiveListener implements DialogInterface.OnClickListener {
    final TormerenAppActivity activity;
    private final int code;

    CheckPositiveListener(TormerenAppActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // For every other code, the dismiss above is the whole effect.
        if (code == 0 || code == 3) {
            activity.handleAction(7, "");
        }
    }
}
