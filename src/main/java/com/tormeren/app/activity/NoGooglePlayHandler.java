package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Asks to install the Google framework when a market link cannot be opened.
 */
class NoGooglePlayHandler extends Handler {
    final TormerenAppActivity activity;

    NoGooglePlayHandler(TormerenAppActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        // The message content is not read; each message shows the dialog again.
        activity.showInstallGpDialog();
    }
}
