package com.android.motionelf;

/**
 * Global flags read and written directly, with no synchronization.
 */
public class RuntimeFlags {
    public static boolean my_data = false;
    public static boolean mg = false;
    public static int bt_state = 0;
    public static byte mg6p_x=0, mg6p_y=0, mg5p_x=0, mg5p_y=0;
    public static boolean touch_mode = false;
    public static String my_app="", top_app="";
}
