package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Runs initApp on the main thread: first-run cleanup, worker thread, manager, online config and
 * the update check. Posted once by ServiceStartTask.
 */
class ConfigHandler extends Handler {
    final TormerenAppActivity activity;

    ConfigHandler(TormerenAppActivity activity) {
        // The no-argument Handler constructor binds to the looper of the thread that builds it, so
        // this must be built on the main thread for initApp to run there.
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        activity.initApp();
    }
}
