/*
 * Routes numeric status codes from download work to the main thread. Completion (1) and cancel
 * (500) go to the activity's appManager. Hints and failures become toast messages on toastHandler
 * that carry a resource string. Codes 10000 to 30000 pass obj to the activity's dispatch methods
 * and from there to appManager.checker. Codes 40000 and 50000 are renumbered 5 and 6 for
 * reportHandler's download-time analytics.
 */
package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tormeren.app.download.DownloadTask;
import com.game.motionelf.R;

class ActivityMessageHandler extends Handler
{
    final TormerenAppActivity activity;

    ActivityMessageHandler(TormerenAppActivity flydigiappactivity)
    {
        super();
        activity = flydigiappactivity;
    }

    @Override
    public void handleMessage(Message message)
    {
        // obj must be a String here. The call is skipped while appManager is still null, so a
        // completion that arrives before initApp has no effect.
        if(message.what == 1)
        {
            if(activity.appManager != null)
                activity.appManager.onDownloadDone((String)message.obj);
        } else
        if(message.what == 100)
        {
            // Each toast request is a fresh Message with what left at 0 and only the text in obj.
            Message message1 = new Message();
            message1.obj = activity.getResources().getString(R.string.str_download_hint4);
            activity.toastHandler.sendMessage(message1);
        } else
        if(message.what == 200)
        {
            Message message2 = new Message();
            message2.obj = activity.getResources().getString(R.string.str_io_exception);
            activity.toastHandler.sendMessage(message2);
            Log.e("mHandlerMsg", "200");
        } else
        if(message.what == 300)
        {
            Message message3 = new Message();
            message3.obj = activity.getResources().getString(R.string.str_download_hint5);
            activity.toastHandler.sendMessage(message3);
        } else
        if(message.what == 400);
        else
        if(message.what == 500)
        {
            // Cancels the download named by obj, then shows the same I/O error text as code 200.
            if(activity.appManager != null)
                activity.appManager.cancelDownload((String)message.obj);
            Message message4 = new Message();
            message4.obj = activity.getResources().getString(R.string.str_io_exception);
            activity.toastHandler.sendMessage(message4);
            Log.e("mHandlerMsg", "500");
        } else
        if(message.what == 600)
        {
            Message message5 = new Message();
            message5.obj = activity.getResources().getString(R.string.str_write_permission_denied);
            activity.toastHandler.sendMessage(message5);
            Log.e("mHandlerMsg", "600");
        } else
        if(message.what == 10000)
        {
            // arg1, arg2 and obj are passed as id, code and data. dispatchData dereferences
            // appManager without a null check.
            activity.dispatchData(message.arg1, message.arg2, (String)message.obj);
        } else
        if(message.what == 20000)
        {
            activity.dispatchString((String)message.obj);
        } else
        if(message.what == 30000)
        {
            activity.dispatchEvent((DownloadTask)message.obj);
        } else
        if(message.what == 40000)
        {
            // Renumbered to 5, which UmengEventHandler treats as the start of a DownloadTime
            // event; 50000 becomes 6, its end. obj, a package name, passes through unchanged.
            Message message6 = new Message();
            message6.what = 5;
            message6.obj = message.obj;
            activity.reportHandler.sendMessage(message6);
        } else
        if(message.what == 50000)
        {
            Message message7 = new Message();
            message7.what = 6;
            message7.obj = message.obj;
            activity.reportHandler.sendMessage(message7);
        }
    }
}
