/*
 * Runs appManager.removePendingDelete for one package name off the main thread; handleAction case
 * 4 starts it on a new Thread.
 */
package com.tormeren.app.activity;

class PackageOpTask implements Runnable {
    final TormerenAppActivity activity;
    private final String packageName;

    PackageOpTask(TormerenAppActivity activity, String packageName) {
        this.activity = activity;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        activity.appManager.removePendingDelete(packageName);
    }
}
