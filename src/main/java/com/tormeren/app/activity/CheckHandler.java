package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Starts the motion service (FloatingWindow).
 */
class CheckHandler extends Handler {
    final TormerenAppActivity activity;

    CheckHandler(TormerenAppActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        activity.startFloatingWindow();
    }
}
