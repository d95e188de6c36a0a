package com.tormeren.app.manager;

/**
 * Settings and shared flags of the game hall. The paths are set by AppManager from the app's
 * files and cache folders; every folder path ends with "/".
 */
public class AppConfig {
    /** Base address of the game store; runs point it at the stub server. */
    public static String serverUrl = System.getProperty("motionelf.server", "http://www.config-server.example");

    /**
     * Empty until AppManager's constructor sets them. After that each ends with "/" so file names
     * can be appended directly.
     */
    public static String basePath = "";
    public static String picDir = "";
    public static String picTempDir = "";
    public static String apkDir = "";
    public static String apkTempDir = "";
    public static String tempFilePath = "";
    public static String cacheFilePath = "";

    public static boolean refreshPending = false;
    public static boolean rescanPending = false;
    public static String currentPage = "";
    public static boolean downloadPageFlag = false;

    public static String launchPackage = "";
    /**
     * -1 means there is no game to open at launch; checkLaunchByPackage sets it only for a known
     * package.
     */
    public static int launchGameId = -1;
    public static int startPage = 0;
    public static int globalApiId = 0;
    public static boolean activityResumed = false;

    public static boolean googleFlag = false;
    public static int coreVersion = 0;

    /**
     * Written by the unzip thread and read by the progress screen; it stays within 0–100.
     */
    public static long unzipProgress = 0;
    /**
     * 1 while UnzipTask runs; set back to 0 at the end, even after a failure.
     */
    public static int unzipState = 0;
}
