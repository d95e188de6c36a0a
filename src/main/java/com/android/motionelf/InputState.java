package com.android.motionelf;

/**
 * Starts with no controller. The insert and remove methods in MotionHelper toggle these flags.
 */
public class InputState {
    public static int touch_code = -1;
    public static int usage64 = 0x56;
    public static int selectedKey = -1;
    public static int controllerType = Mode.OFF;
    public static boolean m3m_insert = false, x9_insert = false, gp_insert = false, ph_insert = false;
}
