package com.tormeren.app.manager;

class RetryDownloadTask implements Runnable {

    private final int index;
    final AppManager owner;

    RetryDownloadTask(AppManager o, int i) {
        owner = o;
        index = i;
    }

    @Override
    public void run() {
        if (!owner.postUserInfo()) {
            return;
        }
        GameApi.retryDownload(owner.listener.getContext(), index);
    }
}
