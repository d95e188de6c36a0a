/*
 * Polls every five seconds until RuntimeState.exiting is set. It rescans storages, APK files and
 * installed apps when AppConfig.refreshPending or rescanPending is set, clearing each flag before
 * its scan. While the DownloadManager page is shown, it rescans storages on every pass and the APK
 * and app lists only when lastDownloadTime has changed since the last scan.
 */
package com.tormeren.app.manager;

import com.app.runtime.RuntimeState;

class RefreshTask implements Runnable {

    final AppManager owner;

    RefreshTask(AppManager o) {
        owner = o;
    }

    @Override
    public void run() {
        while (true) {
            if (RuntimeState.exiting) {
                break;
            }

            if (AppConfig.refreshPending) {
                AppConfig.refreshPending = false;
                owner.scanStorages();
                owner.scanApkFiles();
                owner.scanInstalledApps();
            }

            if (AppConfig.rescanPending) {
                AppConfig.rescanPending = false;
                owner.scanStorages();
                owner.scanApkFiles();
                owner.scanInstalledApps();
            }

            try {
                Thread.sleep(5000L);
            } catch (Exception e) {}

            if (AppConfig.currentPage.equals("DownloadManager")) {
                owner.scanStorages();
                if (AppManager.lastDownloadTime != AppManager.lastScanTime) {
                    AppManager.lastScanTime = AppManager.lastDownloadTime;
                    owner.scanApkFiles();
                    owner.scanInstalledApps();
                }
            }
        }
    }
}
