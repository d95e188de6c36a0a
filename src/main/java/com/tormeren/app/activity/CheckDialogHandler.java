package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Shows the check dialog of code "what" (0–6, see showCheckDialog): arg1 is the game id and obj
 * the alias or package name the dialog continues with.
 */
class CheckDialogHandler extends Handler {
    final TormerenAppActivity activity;

    CheckDialogHandler(TormerenAppActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        // obj must be a String or null; anything else throws ClassCastException here.
        activity.showCheckDialog(message.what, message.arg1, (String) message.obj);
    }
}
