package com.android.motionelf;

/**
 * Global flags read and written directly, with no synchronization.
 */
public class RuntimeFlags {
    public static boolean isLoaded = false;
    public static boolean isReady = false;
    public static int bt_state = 0;
    public static byte axisA=0, axisB=0, axisC=0, axisD=0;
    public static boolean debugLogging = false;
    public static String my_app="", top_app="";
}
