package com.android.motionelf;

/**
 * Starts with no controller. The insert and remove methods in MotionHelper toggle these flags.
 */
public class InputState {
    public static int zhushouVersion = -1;
    public static int engineVersion = 0x56;
    public static int driverVersion = -1;
    public static int controllerType = Mode.OFF;
    public static boolean m3Inserted = false, x9Inserted = false, gamepadInserted = false, phoneHandleInserted = false;
}
