package com.tormeren.app.manager;

/**
 * The hall's latest version as the store reports it; downloadUrl is "" while there is none.
 */
class VersionInfo {
    /**
     * Every field starts as "" or 0, so readers need no null checks.
     */
    String versionName = "";
    int versionCode = 0;
    String downloadUrl = "";
    String description = "";
}
