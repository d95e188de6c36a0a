/*
 * Posts the user info and, only if that succeeds, asks GameApi to retry the download of the stored
 * game id.
 */
package com.tormeren.app.manager;

class RetryDownloadTask implements Runnable {

    private final int gameId;
    final AppManager owner;

    RetryDownloadTask(AppManager o, int gameId) {
        owner = o;
        this.gameId = gameId;
    }

    @Override
    public void run() {
        if (!owner.postUserInfo()) {
            return;
        }
        GameApi.retryDownload(owner.listener.getContext(), gameId);
    }
}
