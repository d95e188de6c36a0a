/*
 * Click listener for the I/O error dialog's button: it only dismisses the dialog, whichever button
 * index arrives, and takes no further action.
 */
package com.tormeren.app.activity;

import android.content.DialogInterface;

/**
 * Closes the I/O error dialog.
 */
class IoErrorListener implements DialogInterface.OnClickListener {
    final TormerenAppActivity activity;

    IoErrorListener(TormerenAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
