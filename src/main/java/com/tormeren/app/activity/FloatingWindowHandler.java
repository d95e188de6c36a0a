/*
 * Handler that calls the activity's startFloatingWindow for every message; what and obj are
 * ignored, so each posted message starts the service again.
 */
package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Starts the motion service (FloatingWindow).
 */
class FloatingWindowHandler extends Handler {
    final TormerenAppActivity activity;

    FloatingWindowHandler(TormerenAppActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        activity.startFloatingWindow();
    }
}
