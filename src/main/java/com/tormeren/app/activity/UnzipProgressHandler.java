/*
 * For what 0, redraws the unzip percentage on the UI thread. It reads AppConfig.unzipProgress when
 * the message is handled, not when UnzipPollTask sent it.
 */
package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;

import com.tormeren.app.manager.AppConfig;

class UnzipProgressHandler extends Handler {
    final UnzipShowActivity activity;

    UnzipProgressHandler(UnzipShowActivity unzipShowActivity) {
        super();
        activity = unzipShowActivity;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 0) {
            String msg = String.format(activity.progressFormat, Long.valueOf(AppConfig.unzipProgress));
            activity.progressText.setText(msg);
        }
    }
}
