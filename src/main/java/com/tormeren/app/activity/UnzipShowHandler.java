/*
 * Handler that launches the unzip progress activity from the hall for any message. UnzipTask posts
 * an empty message here just before it starts reading the archive.
 */
package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;
import android.content.Intent;

/**
 * Opens the unzip progress screen.
 */
class UnzipShowHandler extends Handler {
    final TormerenAppActivity activity;

    UnzipShowHandler(TormerenAppActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        Intent intent = new Intent(activity, UnzipShowActivity.class);
        activity.startActivity(intent);
    }
}
