package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Closes the unzip screen when UnzipPollTask sees the unzip end.
 */
class UnzipFinishHandler extends Handler {
    final UnzipShowActivity activity;

    UnzipFinishHandler(UnzipShowActivity unzipShowActivity) {
        super();
        activity = unzipShowActivity;
    }

    @Override
    public void handleMessage(Message message) {
        // Runs on the thread that built this handler, so finish is not called from the poll
        // thread.
        activity.finish();
    }
}
