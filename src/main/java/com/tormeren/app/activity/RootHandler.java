package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Shows the storage I/O error dialog (JniInterface.showIOException).
 */
class RootHandler extends Handler {
    final TormerenAppActivity activity;

    RootHandler(TormerenAppActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        activity.showIoErrorDialog();
    }
}
