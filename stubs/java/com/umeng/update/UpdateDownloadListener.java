package com.umeng.update;

/**
 * Stand-in for the self-update SDK's download listener type: told when a new version's APK has
 * been downloaded (result 1 with its file path) or failed (result 0).
 */
public interface UpdateDownloadListener {
    void onDownloadEnd(int result, String file);
}
