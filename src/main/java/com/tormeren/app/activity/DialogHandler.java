package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Shows the error dialog whose code is "what" (0–13, see showErrorDialog). messageHandler is one
 * of these: JniInterface posts its show*Dialog codes there.
 */
class DialogHandler extends Handler {
    final TormerenAppActivity activity;

    DialogHandler(TormerenAppActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        // The code is passed on exactly as the sender set it; this handler checks no range.
        activity.showErrorDialog(message.what);
    }
}
