/*
 * Background poll loop for the unzip screen. Every 100 ms it asks progressHandler to redraw. It
 * stops after sending one message to finishHandler once status is 1, progress reaches 100 or
 * unzipState drops to 0.
 */
package com.tormeren.app.activity;

import com.app.runtime.RuntimeState;
import com.tormeren.app.manager.AppConfig;

class UnzipPollTask implements Runnable {
    final UnzipShowActivity activity;

    UnzipPollTask(UnzipShowActivity unzipShowActivity) {
        activity = unzipShowActivity;
    }

    @Override
    public void run() {
        // The loop also ends, with no finish message, once exitApp sets RuntimeState.exiting.
        while (!RuntimeState.exiting) {
            if (activity.status == 1) {
                activity.finishHandler.sendEmptyMessage(0);
                return;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException interruptedexception) {
            }
            if (AppConfig.unzipProgress >= 100L) {
                activity.finishHandler.sendEmptyMessage(0);
                break;
            }
            if (AppConfig.unzipState == 0) {
                activity.finishHandler.sendEmptyMessage(0);
                break;
            }
            activity.progressHandler.sendEmptyMessage(0);
        }
    }
}
