package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Opens the driver install screen.
 */
class CloseHandler extends Handler {
    final TormerenAppActivity activity;

    CloseHandler(TormerenAppActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        activity.openInstallUi();
    }
}
