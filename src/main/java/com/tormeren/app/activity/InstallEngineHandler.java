/*
 * Handler that asks the hall activity to open the driver install screen through openInstallUi for
 * every message, whatever its code.
 */
package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Opens the driver install screen.
 */
class InstallEngineHandler extends Handler {
    final TormerenAppActivity activity;

    InstallEngineHandler(TormerenAppActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        activity.openInstallUi();
    }
}
