package com.tormeren.app.activity;

/**
 * Hands a package name to appManager.removePendingDelete off the main thread.
 */
class PackageOpTask implements Runnable {
    final TormerenAppActivity activity;
    private final String text;

    PackageOpTask(TormerenAppActivity activity, String str) {
        this.activity = activity;
        this.text = str;
    }

    @Override
    public void run() {
        activity.appManager.removePendingDelete(text);
    }
}
