/*
 * Runs in the background: creates the directories, then tries the game-list update until it
 * succeeds, and runs the second list update only after a success.
 */
package com.android.motionelf;

import android.util.Log;

class ConfigCheckRunnable
implements Runnable {
    final FloatingWindow window;

    ConfigCheckRunnable(FloatingWindow window) {
        this.window = window;
    }

    @Override
    public void run() {
        GameListManager.initDirectories(this.window.getApplicationContext());
        // The test comes before the decrement, so updateGameList runs at most 30 times; 30
        // failures cost 15 minutes of sleep.
        int i = 30;
        // Retry every 30 seconds; give up without the second update once attempts run out
        while (true) {
            if (i-- <= 0) {
                return;
            }
            if (GameListManager.updateGameList(this.window.getApplicationContext())) break;
            try {
                Thread.sleep(30000L);
            }
            catch (InterruptedException e) {
                Log.e("FloatingWidow_ThreadSleepError", e.toString());
            }
        }
        if (!"".equals("Acme")) {
            GameListManager.updateReGameList(this.window.getApplicationContext());
        }
    }
}
