package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the self-update SDK. The update service cannot be reached from this host, so every
 * check finds no update: update() only counts the check and never calls the download listener.
 */
public class UmengUpdateAgent {
    public static boolean updateOnlyWifi = true;
    public static UpdateDownloadListener downloadListener;
    public static int checks = 0;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void setDownloadListener(UpdateDownloadListener listener) {
        downloadListener = listener;
    }

    public static void update(Context context) {
        checks++;
    }
}
