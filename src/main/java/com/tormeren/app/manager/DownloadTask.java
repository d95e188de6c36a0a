/*
 * Posts the user info first; if that fails nothing else runs, otherwise it sends a Download event
 * for the game id and starts that game's download.
 */
package com.tormeren.app.manager;

class DownloadTask implements Runnable {
    private final int gameId;
    final AppManager owner;

    DownloadTask(AppManager o, int gameId) {
        owner = o;
        this.gameId = gameId;
    }

    @Override
    public void run() {
        if (!owner.postUserInfo()) {
            return;
        }

        owner.sendEvent("Download", gameId);
        GameApi.downloadGame(owner.listener.getContext(), gameId);
    }
}
