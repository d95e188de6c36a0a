/*
 * Click listener that only dismisses the dialog it is attached to, whichever button index is
 * passed, and starts no follow-up action.
 */
package com.tormeren.app.activity;

import android.content.DialogInterface;

/**
 * Closes the version dialog.
 */
class OkListener implements DialogInterface.OnClickListener {
    final TormerenAppActivity activity;

    OkListener(TormerenAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
