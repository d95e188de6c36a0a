/*
 * Handler that asks the hall activity to open the driver uninstall screen through openUninstallUi
 * for every message, whatever its code.
 */
package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Opens the driver uninstall screen.
 */
class UninstallEngineHandler extends Handler {
    final TormerenAppActivity activity;

    UninstallEngineHandler(TormerenAppActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        activity.openUninstallUi();
    }
}
