/*
 * Handler that shows a toast through the activity for each message. obj must be a String, or the
 * cast fails before anything is shown.
 */
package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Shows message.obj (a String) as a long toast.
 */
class ToastHandler extends Handler {
    final TormerenAppActivity activity;

    ToastHandler(TormerenAppActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        activity.showToast((String) message.obj);
    }
}
