package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Runs checkDriverInstalled on the main thread, whose looper the install-check timeout needs.
 * Posted once by ServiceStartTask, after ConfigHandler's message.
 */
class DriverHandler extends Handler {
    final TormerenAppActivity activity;

    DriverHandler(TormerenAppActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        // Runs on the looper of the thread that built this handler, and the install-check timeout
        // relies on that looper.
        activity.checkDriverInstalled();
    }
}
