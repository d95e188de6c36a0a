package com.tormeren.app.manager;

class DownloadTask implements Runnable {
    private final int index;
    final AppManager owner;

    DownloadTask(AppManager o, int i) {
        owner = o;
        index = i;
    }

    @Override
    public void run() {
        if (!owner.postUserInfo()) {
            return;
        }

        owner.sendEvent("Download", index);
        GameApi.downloadGame(owner.listener.getContext(), index);
    }
}
