/*
 * Runs queued downloads one at a time until RuntimeState.exiting is set. It executes
 * owner.activeDownload, rescans the APK files and clears the slot, then polls every 500 ms, while
 * the network is available, for the next task from getDownloadingTask.
 */
package com.tormeren.app.manager;

import com.app.runtime.RuntimeState;

class PendingTaskRunner implements Runnable {
    final AppManager owner;

    PendingTaskRunner(AppManager o) {
        owner = o;
    }

    @Override
    public void run() {
        while (true) {
            if (RuntimeState.exiting) {
                break;
            }
            if (owner.activeDownload != null) {
                owner.activeDownload.execute();
                owner.scanApkFiles();
                // Clearing the slot after execute sends the loop back into polling instead of
                // running the same task again.
                owner.activeDownload = null;
                continue;
            }
            // Wait until a pending download shows up or the hall exits
            while (!RuntimeState.exiting) {
                if (owner.networkAvailable) {
                    owner.activeDownload = owner.getDownloadingTask();
                    if (owner.activeDownload != null) {
                        break;
                    }
                }
                try {
                    Thread.sleep(500L);
                } catch (Exception e) {}
            }
        }
    }
}
