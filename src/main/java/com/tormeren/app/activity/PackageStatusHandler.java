package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;

import com.tormeren.app.util.AppUtils;

/**
 * Main-thread handler: message.obj must be the package name (a String) to start.
 */
class PackageStatusHandler extends Handler
{
    final TormerenAppActivity activity;

    PackageStatusHandler(TormerenAppActivity flydigiappactivity)
    {
        super();
        activity = flydigiappactivity;
    }

    @Override
    public void handleMessage(Message message)
    {
        AppUtils.startAppByPackage(activity, (String)message.obj);
    }
}
