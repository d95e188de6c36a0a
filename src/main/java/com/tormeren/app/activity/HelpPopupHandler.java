/*
 * Handler that opens the popup help activity on top of the hall for every message. It passes one
 * fixed "howtostart" extra and reads neither the message's what nor its obj.
 */
package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;
import android.content.Intent;
import android.os.Bundle;
import com.tormeren.help.ActivityHelpGpadPopup;

/**
 * Opens the game help pages (howtostart "ga").
 */
class HelpPopupHandler extends Handler {
    final TormerenAppActivity activity;

    HelpPopupHandler(TormerenAppActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        Intent intent = new Intent(activity, ActivityHelpGpadPopup.class);
        // A fresh bundle is built for each message, so every launch carries only this single key.
        Bundle extras = new Bundle();
        extras.putString("howtostart", "ga");
        intent.putExtras(extras);
        activity.startActivity(intent);
    }
}
