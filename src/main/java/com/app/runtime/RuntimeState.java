package com.app.runtime;

/**
 * Process-wide state of the game hall, shared by the activity, the JNI bridge, the manager and the
 * downloader. The device values are read from the motion service's provider when the engine asks
 * for the devices (JniInterface.loadDevices).
 */
public class RuntimeState {
    public static boolean debug = false;
    public static boolean onCreateActivity = false;
    public static boolean paused = false;
    /** Set by exitApp; the polling loops stop on it and the engine reads it through checkAppExit. */
    public static boolean exiting = false;
    public static boolean autoDeleteAfterInstall = true;
    public static boolean gameRestarted = false;
    /** Set by the install/uninstall commands, read and cleared by JniInterface.getDMOper. */
    public static boolean engineStateChanged = false;
    public static boolean engineOper = false;
    public static int operState = 0;
    public static boolean mainMenuContinue = false;
    public static int downloadingNew = 0;
    /** 0 idle, 1 downloading the new hall APK, 2 done. */
    public static int apkDownloadState = 0;
    public static String rootKey = "";
    /** Driver version as decimal text (major * 16 + minor); above 64 counts as driver ready. */
    public static String driverStatus = "0";
    public static String driverVersion = null;
    public static int handleVersion = 0;
    /** "true" or "false": whether the M3 / X9 controller is present. */
    public static String m3Ready = "false";
    public static String x9Ready = "false";
}
