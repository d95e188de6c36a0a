package com.tormeren.app.manager;

import com.tormeren.app.download.DownloadState;
import com.tormeren.app.download.Downloader;

import java.io.File;

/**
 * One game in the download queue: its Downloader is keyed by the game's package name and writes
 * saveDir/tempapk/NAME; a finished file becomes saveDir/PACKAGE.apk.
 */
class GameDownload {
    final AppManager owner;
    final int gameId;
    final String packageName;
    final String alias;
    final String saveDir;
    final Downloader downloader;

    GameDownload(AppManager owner, int gameId, String packageName, String alias, String saveDir) {
        this.owner = owner;
        this.gameId = gameId;
        this.packageName = packageName;
        this.alias = alias;
        this.saveDir = saveDir;
        // The package name serves as the Downloader's url, and so as its key in DownloadChecker.
        downloader = new Downloader(packageName, owner, owner.handler);
        downloader.remoteUrl = alias;
        downloader.saveDir = saveDir;
        downloader.tempFilePath = saveDir + "/" + "tempapk" + "/" + FileUtils.getFileName(alias);
    }

    /** Runs the download on the calling thread until it ends, pauses, fails or is cancelled. */
    void execute() {
        // The temp folder must exist before the Downloader opens its file.
        new File(saveDir, "tempapk").mkdirs();
        downloader.startDownload();
        if (downloader.state == DownloadState.OVER) {
            new File(downloader.tempFilePath).renameTo(new File(saveDir, packageName + ".apk"));
        } else if (downloader.state == DownloadState.CANCEL) {
            // A cancelled game loses its partial file and leaves the queue.
            downloader.deleteDownload();
            owner.dropDownload(this);
        } else if (downloader.state == DownloadState.DOWNLOAD) {
            // The length request failed: pause it so the queue goes on to the next game.
            downloader.pause();
        }
    }

    /** Bytes written so far and the total (0 while unknown). */
    int[] progress() {
        // A running Downloader knows the length. Otherwise the stored record is used, e.g. after a
        // restart.
        if (downloader.contentLength > 0) {
            return new int[] {downloader.downloadedBytes, downloader.contentLength};
        }
        com.tormeren.app.download.DownloadTask t = owner.checker.getTask(packageName);
        if (t == null) {
            return new int[] {0, 0};
        }
        // The end position is the last byte index, so the total is one more: an end of 999 gives
        // 1000 bytes. Zero or less means unknown.
        return new int[] {t.getDownloadedBytes(), t.getEndPosition() > 0 ? t.getEndPosition() + 1 : 0};
    }
}
