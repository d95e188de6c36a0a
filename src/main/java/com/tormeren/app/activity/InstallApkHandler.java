package com.tormeren.app.activity;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.tormeren.app.util.AppUtils;

/**
 * Main-thread handler: message.obj must be the APK file path (a String) to install, or the path of
 * a game pack (.zip) to unzip first.
 */
class InstallApkHandler extends Handler
{
    final TormerenAppActivity activity;

    InstallApkHandler(TormerenAppActivity flydigiappactivity)
    {
        super();
        activity = flydigiappactivity;
    }

    @Override
    public void handleMessage(Message message)
    {
        // A non-String obj throws ClassCastException here. A null path skips the zip check and
        // goes straight to install.
        String path = (String)message.obj;
        // A game pack (.zip) is unzipped to external storage first; UnzipTask then sends its APK
        // back here.
        if(path != null && path.toLowerCase().endsWith(".zip"))
        {
            // Unzipping runs on a new thread, off the main thread; the pack is unzipped under the
            // external storage root.
            new Thread(new UnzipTask(activity, path, Environment.getExternalStorageDirectory().getPath())).start();
            return;
        }
        AppUtils.installApkFile(activity, (String)message.obj);
    }
}
