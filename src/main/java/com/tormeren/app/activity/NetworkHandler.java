/*
 * Handler that checks connectivity when each message arrives and raises error dialog 13 only when
 * no network is available. The button of that dialog leads to the network settings.
 */
package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;
import com.tormeren.app.util.AppUtils;

/**
 * Without a network connection, offers the network settings (error dialog 13).
 */
class NetworkHandler extends Handler {
    final TormerenAppActivity activity;

    NetworkHandler(TormerenAppActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        if (!AppUtils.isNetworkAvailable(activity)) {
            activity.showErrorDialog(13);
        }
    }
}
