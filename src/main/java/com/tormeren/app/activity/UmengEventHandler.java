/*
 * Turns numbered messages into analytics events. Code 2 records a game-detail view, 3 a
 * recommendation click, and 4 a download info map. Codes 5 and 6 mark the start and end of a timed
 * download, and 7 to 9 report device readiness. Codes 5 and 6 come from ActivityMessageHandler's
 * 40000 and 50000; other codes are ignored.
 */
package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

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
            String packageName = (String)message.obj;
            String gameName;
            // The package name becomes a game label; while appManager is null the label falls back
            // to an empty string.
            if(activity.appManager != null)
                gameName = activity.appManager.getGameLabel(packageName);
            else
                gameName = "";
            hashmap.put("GameName", gameName);
            MobclickAgent.onEvent(activity, "GameDetail", hashmap);
            Log.e("GameDetail", gameName);
        } else
        if(message.what == 3)
        {
            MobclickAgent.onEvent(activity, "RecomClickNum");
            Log.e("RecomClickNum", "Click");
        } else
        if(message.what == 4)
        {
            // obj must already be a HashMap of event attributes; it is passed through unchanged.
            MobclickAgent.onEvent(activity, "DownloadInfo", (HashMap)message.obj);
            Log.e("DownloadInfo", "download");
        } else
        if(message.what == 5)
        {
            String packageName = (String)message.obj;
            String gameName;
            if(activity.appManager != null)
                gameName = activity.appManager.getGameLabel(packageName);
            else
                gameName = "";
            // Begin and end calls pair by event id and label. A download's start and end must
            // resolve to the same game label for its duration to be measured.
            MobclickAgent.onEventBegin(activity, "DownloadTime", gameName);
            Log.e("DownloadTime_Start", gameName);
        } else
        if(message.what == 6)
        {
            String packageName = (String)message.obj;
            String gameName;
            if(activity.appManager != null)
                gameName = activity.appManager.getGameLabel(packageName);
            else
                gameName = "";
            MobclickAgent.onEventEnd(activity, "DownloadTime", gameName);
            Log.e("DownloadTime_End", gameName);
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
