package com.android.motionelf;

/**
 * Directories set by GameListManager.initDirectories, and the config server's base address.
 */
public class AppPaths {
    public static String tempCfgDir = "";
    public static String rePicDir = "";
    /**
     * The system property motionelf.server replaces the default address when it is set.
     */
    public static String serverUrl = System.getProperty("motionelf.server", "http://www.config-server.example");
}
