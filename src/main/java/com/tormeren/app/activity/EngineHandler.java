/*
 * Main-thread handler that the engine side drives by message code: what 0 sends the hall to the
 * background through moveToBackground, what 1 exits it through exitApp, and other codes do
 * nothing.
 */
package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;

/**
 * what 0 puts the hall in the background, what 1 exits it.
 */
class EngineHandler extends Handler {
    final TormerenAppActivity activity;

    EngineHandler(TormerenAppActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 0) {
            activity.moveToBackground();
        } else if (message.what == 1) {
            activity.exitApp();
        }
    }
}
