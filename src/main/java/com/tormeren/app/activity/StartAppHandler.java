/*
 * Launches the app whose package name arrives in message.obj. obj must be a String, or the cast
 * throws.
 */
package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;

import com.tormeren.app.util.AppUtils;

class StartAppHandler extends Handler
{
    final TormerenAppActivity activity;

    StartAppHandler(TormerenAppActivity flydigiappactivity)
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
