package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;
import android.content.Intent;
import com.tormeren.help.ActivityHelpGpad;

/**
 * Opens the help menu of the supported controllers (x9, m3, de, ph).
 */
class HelpMenuHandler extends Handler {
    final TormerenAppActivity activity;

    HelpMenuHandler(TormerenAppActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        // No extras are set, unlike HelpPopupHandler, which adds howtostart; the message content
        // is not read.
        Intent intent = new Intent(activity, ActivityHelpGpad.class);
        activity.startActivity(intent);
    }
}
