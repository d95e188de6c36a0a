/*
 * Handler that exits the hall through the activity's exitApp for every message it receives,
 * whatever its what code or payload.
 */
package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Exits the hall on any message.
 */
class ExitHandler extends Handler {
    final TormerenAppActivity activity;

    ExitHandler(TormerenAppActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        activity.exitApp();
    }
}
