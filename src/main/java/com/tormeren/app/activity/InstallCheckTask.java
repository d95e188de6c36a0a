/*
 * Posted with a delay by checkDriverInstalled: opens the install screen unless appManager reports
 * 64-bit, then clears the activity's timeoutHandler.
 */
package com.tormeren.app.activity;

class InstallCheckTask implements Runnable {
    final TormerenAppActivity activity;

    InstallCheckTask(TormerenAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.appManager.is64Bit()) {
            activity.openInstallUi();
        }
        activity.timeoutHandler = null;
    }
}
