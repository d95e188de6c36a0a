package com.tormeren.app.activity;

/**
 * Hall start, run on its own thread from onCreate: starts the motion service, then has the main
 * thread run initApp (ConfigHandler) and, after it, checkDriverInstalled (DriverHandler).
 */
class ServiceStartTask implements Runnable {
    final TormerenAppActivity activity;

    ServiceStartTask(TormerenAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Runs on this task's thread, not the main thread. The two messages are then sent in this
        // order, so initApp is queued before checkDriverInstalled.
        activity.startFloatingWindow();
        activity.configHandler.sendEmptyMessage(0);
        activity.driverHandler.sendEmptyMessage(0);
    }
}
