package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;

import com.tormeren.app.util.AppUtils;

/**
 * Main-thread handler: message.obj must be the APK file path (a String) to install.
 */
class AppInfoHandler extends Handler
{
    final TormerenAppActivity activity;

    AppInfoHandler(TormerenAppActivity flydigiappactivity)
    {
        super();
        activity = flydigiappactivity;
    }

    @Override
    public void handleMessage(Message message)
    {
        AppUtils.installApkFile(activity, (String)message.obj);
    }
}
