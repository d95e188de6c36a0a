package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;
import android.content.Intent;

/**
 * Opens the unzip progress screen.
 */
class PollHandler extends Handler {
    final TormerenAppActivity activity;

    PollHandler(TormerenAppActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        Intent intent = new Intent(activity, UnzipShowActivity.class);
        activity.startActivity(intent);
    }
}
