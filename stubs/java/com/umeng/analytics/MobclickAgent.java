package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics SDK. Nothing is sent anywhere: each call is kept in order in
 * "events" as "call:event" (with its value or its map, if any), so the app's reports can be read.
 */
public class MobclickAgent {
    public static final List<String> events = new ArrayList<String>();

    private static void record(String entry) {
        synchronized (events) {
            events.add(entry);
        }
    }

    public static void onEvent(Context context, String event) {
        record("onEvent:" + event);
    }

    public static void onEvent(Context context, String event, Map<String, String> values) {
        record("onEvent:" + event + ":" + values);
    }

    public static void onEventBegin(Context context, String event, String label) {
        record("onEventBegin:" + event + ":" + label);
    }

    public static void onEventEnd(Context context, String event, String label) {
        record("onEventEnd:" + event + ":" + label);
    }

    public static void onPageStart(String page) {
        record("onPageStart:" + page);
    }

    public static void onPageEnd(String page) {
        record("onPageEnd:" + page);
    }

    public static void onPause(Context context) {
        record("onPause:" + context.getClass().getName());
    }

    public static void onResume(Context context) {
        record("onResume:" + context.getClass().getName());
    }

    public static void updateOnlineConfig(Context context) {
        // Only recorded; the SDK fetches the app's online parameters from its server here.
        record("updateOnlineConfig");
    }
}
