package com.tormeren.app.activity;

import android.content.DialogInterface;

/**
 * Button of the error dialog. Code 7 (install ok, "start engine") and 8 (uninstall ok) pass
 * the command on to handleCommand; 13 opens the network settings; every code closes the dialog.
 */
class ErrorDialogListener implements DialogInterface.OnClickListener {
    final TormerenAppActivity activity;
    private final int code;

    ErrorDialogListener(TormerenAppActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is closed before any command or action runs, for every code.
        dialog.dismiss();
        // handleCommand gets the same code the dialog showed, 7 or 8.
        if (code == 7 || code == 8) {
            activity.handleCommand(code);
        } else if (code == 13) {
            // Action 1 with an empty argument is what opens the network settings for code 13.
            activity.handleAction(1, "");
        }
    }
}
