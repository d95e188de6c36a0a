/*
 * Refreshes remote data in a loop that pauses five seconds per pass until RuntimeState.exiting is
 * set. While the network is up it fetches the main menu when mainMenuState is 0 or 1, the menu
 * pictures when it is 2, and categories when categoryStatus is 0. It posts user info before each
 * fetch and logs start and end times natively. After the pause it pulls the game list if loading
 * is set with loadState 0.
 */
package com.tormeren.app.manager;

import com.app.runtime.RuntimeState;
import com.tormeren.app.jni.JniInterface;
import com.tormeren.app.util.AppUtils;

class PeriodicUpdateTask implements Runnable {

    final AppManager owner;

    PeriodicUpdateTask(AppManager o) {
        owner = o;
    }

    @Override
    public void run() {
        while (true) {
            if (RuntimeState.exiting) {
                break;
            }

            if (owner.networkAvailable) {
                if (owner.mainMenuState == 0 || owner.mainMenuState == 1) {
                    JniInterface.logTime("callUpdateMainMenu_start");
                    if (owner.postUserInfo()) {
                        owner.fetchMainMenu();
                    }
                    JniInterface.logTime("callUpdateMainMenu_end");
                }

                // Checked after the menu fetch, so if fetchMainMenu moves the state to 2 the
                // pictures download in the same pass.
                if (owner.mainMenuState == 2) {
                    JniInterface.logTime("callDownloadRePics_start");
                    if (owner.postUserInfo()) {
                        owner.downloadMainMenuPics();
                    }
                    JniInterface.logTime("callDownloadRePics_end");
                }

                if (owner.categoryStatus == 0) {
                    JniInterface.logTime("callDownloadGameCategory_start");
                    if (owner.postUserInfo()) {
                        owner.fetchCategories();
                    }
                    JniInterface.logTime("callDownloadGameCategory_end");
                }
            }
            try {
                Thread.sleep(5000L);
            } catch (InterruptedException e) {
            }

            if (owner.networkAvailable) {
                if (owner.loading && owner.loadState == 0) {
                    owner.downloadGameList();
                }
            }

            // networkAvailable is refreshed only at the end of a pass, so the first pass uses
            // whatever value the owner already holds.
            owner.networkAvailable = AppUtils.isNetworkAvailable(owner.context);

        }
    }
}
