package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Shows the version dialog (JniInterface.showVersionDialog); obj is the tips text, may be null.
 */
class VersionHandler extends Handler {
    final TormerenAppActivity activity;

    VersionHandler(TormerenAppActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        // obj may be null and is passed on as is; a non-String obj throws on the cast.
        activity.showVersionInfo((String) message.obj);
    }
}
