/*
 * Downloads the latest app package, named after the package name, into AppConfig.apkDir and hands
 * it to the native installer. It sets RuntimeState.apkDownloadState to 1 while the transfer runs
 * and to 2 afterwards, whether or not the download succeeded.
 */
package com.tormeren.app.manager;

import com.app.runtime.RuntimeState;
import com.tormeren.app.jni.JniInterface;

import java.io.File;

class ApkInstallTask implements Runnable {

    final AppManager owner;

    ApkInstallTask(AppManager o) {
        owner = o;
    }

    @Override
    public void run() {
        String downloadUrl = owner.latestVersion.downloadUrl;
        String tempDir = AppConfig.apkTempDir;
        String targetDir = AppConfig.apkDir;
        String appName = owner.context.getPackageName() + ".apk";
        String apkPath = targetDir + appName;
        
        // With an empty URL nothing is downloaded and apkDownloadState is left untouched.
        if (downloadUrl.equals("")) {
            return;
        }

        File file = new File(apkPath);
        if (file.exists()) {
            file.delete();
        }

        RuntimeState.apkDownloadState = 1;
        if (FileUtils.downloadFile(downloadUrl, tempDir, targetDir, appName)) {
            JniInterface.installApk(apkPath);
        }
        RuntimeState.apkDownloadState = 2;
    }
}
