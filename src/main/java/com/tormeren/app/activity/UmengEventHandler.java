package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Sends analytics events by "what" (2–9). Other values do nothing, and a label falls back to ""
 * while appManager is null.
 */
class UmengEventHandler extends Handler
{
    final TormerenAppActivity activity;

    UmengEventHandler(TormerenAppActivity flydigiappactivity)
    {
        super();
        activity = flydigiappactivity;
    }

    @Override
    public void handleMessage(Message message)
    {
        if(message.what == 2)
        {
            HashMap hashmap = new HashMap();
            String s = (String)message.obj;
            String s3;
            if(activity.appManager != null)
                s3 = activity.appManager.getGameLabel(s);
            else
                s3 = "";
            hashmap.put("GameName", s3);
            MobclickAgent.onEvent(activity, "GameDetail", hashmap);
            Log.e("GameDetail", s3);
        } else
        if(message.what == 3)
        {
            MobclickAgent.onEvent(activity, "RecomClickNum");
            Log.e("RecomClickNum", "Click");
        } else
        if(message.what == 4)
        {
            // obj must already be a HashMap of event attributes.
            MobclickAgent.onEvent(activity, "DownloadInfo", (HashMap)message.obj);
            Log.e("DownloadInfo", "download");
        } else
        if(message.what == 5)
        {
            String s1 = (String)message.obj;
            String s2;
            if(activity.appManager != null)
                s2 = activity.appManager.getGameLabel(s1);
            else
                s2 = "";
            // Begin (5) and end (6) use the same label as key, so both must resolve to the same
            // game name for the duration to pair up.
            MobclickAgent.onEventBegin(activity, "DownloadTime", s2);
            Log.e("DownloadTime_Start", s2);
        } else
        if(message.what == 6)
        {
            String s3 = (String)message.obj;
            String s4;
            if(activity.appManager != null)
                s4 = activity.appManager.getGameLabel(s3);
            else
                s4 = "";
            MobclickAgent.onEventEnd(activity, "DownloadTime", s4);
            Log.e("DownloadTime_End", s4);
        } else
        if(message.what == 7)
        {
            MobclickAgent.onEvent(activity, "DriverReady");
            Log.e("", "DriverReady");
        } else
        if(message.what == 8)
        {
            MobclickAgent.onEvent(activity, "GamepadX9Ready");
            Log.e("", "GamepadX9Ready");
        } else
        if(message.what == 9)
        {
            MobclickAgent.onEvent(activity, "GamepadM3Ready");
            Log.e("", "GamepadM3Ready");
        }
    }
}
