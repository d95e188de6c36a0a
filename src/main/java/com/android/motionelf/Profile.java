package com.android.motionelf;

/**
 * The package whose key config is loaded and the provider named in that config (never null).
 */
public class Profile {
    /**
     * Set only when a config loads. A failed load leaves both fields as they were.
     */
    public static String currentPackage = "";
    public static String configProvider = "";
}
