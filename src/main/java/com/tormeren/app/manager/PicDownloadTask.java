/*
 * Walks the owner's game list once. For each recommended game with a nonzero picVersion, it
 * downloads the icon through the temp directory into AppConfig.picDir, unless a file with the same
 * name already exists there.
 */
package com.tormeren.app.manager;

import com.tormeren.app.jni.JniInterface;

class PicDownloadTask implements Runnable {
    final AppManager owner;

    PicDownloadTask(AppManager o) {
        owner = o;
    }

    @Override
    public void run() {
        for (int i = 0; i < owner.games.size(); i++) {
            if (owner.games.get(i).recommended && owner.games.get(i).picVersion != 0) {
                String iconUrl = owner.games.get(i).iconUrl;
                String iconName = FileUtils.getFileName(iconUrl);
                if (!JniInterface.isFileExists(AppConfig.picDir + iconName)) {
                    FileUtils.downloadFile(iconUrl, AppConfig.picTempDir, AppConfig.picDir, iconName);
                }
            }
        }
    }
}
