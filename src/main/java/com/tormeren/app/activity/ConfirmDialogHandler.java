package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;
import android.os.Bundle;

/**
 * Shows the confirm dialog described by the bundle (title, content, postivebutton,
 * negativebutton, actionid). The action runs from the dialog's negative slot (CancelListener), so
 * that slot carries the "postivebutton" label.
 */
class ConfirmDialogHandler extends Handler {
    final TormerenAppActivity activity;

    ConfirmDialogHandler(TormerenAppActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        Bundle bundle = message.getData();
        // The last argument is always empty here. A bundle without actionid gives 0, and missing
        // strings arrive as null.
        activity.showConfirmDialog(bundle.getString("title"), bundle.getString("content"),
                bundle.getString("postivebutton"), bundle.getString("negativebutton"),
                bundle.getInt("actionid"), "");
    }
}
