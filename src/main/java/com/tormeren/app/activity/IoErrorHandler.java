/*
 * Handler that turns any message into the storage I/O error dialog on its own thread, so a
 * background caller only has to post an empty message.
 */
package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Shows the storage I/O error dialog (JniInterface.showIOException).
 */
class IoErrorHandler extends Handler {
    final TormerenAppActivity activity;

    IoErrorHandler(TormerenAppActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        activity.showIoErrorDialog();
    }
}
