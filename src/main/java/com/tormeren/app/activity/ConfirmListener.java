package com.tormeren.app.activity;

import android.content.DialogInterface;

/**
 * Button of the confirm dialog that leaves things as they are: closes the dialog.
 */
class ConfirmListener implements DialogInterface.OnClickListener {
    final TormerenAppActivity activity;

    ConfirmListener(TormerenAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissing is all this button does; no action runs and nothing is posted.
        dialog.dismiss();
    }
}
