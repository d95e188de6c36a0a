package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Asks the worker thread to read the devices from the motion service (JniInterface.loadDevices).
 * Nothing is read before initApp has started the worker thread.
 */
class LoadDevicesHandler extends Handler {
    final TormerenAppActivity activity;

    LoadDevicesHandler(TormerenAppActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        // A request that arrives before initApp sets workerHandler is dropped, not queued, so a
        // later message must ask again.
        if (activity.workerHandler != null) {
            activity.workerHandler.sendEmptyMessage(0);
        }
    }
}
