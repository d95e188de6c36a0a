package com.android.motionelf;

/**
 * Global flags read and written directly, with no synchronization.
 */
public class RuntimeFlags {
    public static boolean tiltEnabled = false;
    public static boolean swingEnabled = false;
    public static int bt_state = 0;
    public static byte axisA=0, axisB=0, axisC=0, axisD=0;
    public static boolean touchMode = false;
    public static String my_app="", top_app="";
}
