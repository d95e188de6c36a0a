package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Goes back to the home screen, leaving the hall running.
 */
class HomeHandler extends Handler {
    final TormerenAppActivity activity;

    HomeHandler(TormerenAppActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        // This is the same call EngineHandler makes for what 0; the hall keeps running.
        activity.moveToBackground();
    }
}
