package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.app.runtime.RuntimeState;
import com.ellavan.DeviceProbe;
import com.ellavan.DriverInfo;
import com.tormeren.app.manager.AppConfig;

/**
 * Runs on the "handler_thread" looper. what 0 reads the driver and controller entries of the
 * motion service's provider into RuntimeState, where the engine's version and device getters and
 * the pause report read them, and the driver's major version into AppConfig.coreVersion.
 */
class WorkerHandler extends Handler {
    final TormerenAppActivity activity;

    WorkerHandler(TormerenAppActivity activity, Looper looper) {
        // Runs on the given looper, not the caller's, so the provider read stays off the main
        // thread.
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        // Every what 0 reads the provider again; other values do nothing.
        if (message.what == 0) {
            DriverInfo info = new DeviceProbe(activity).readDriverInfo();
            RuntimeState.driverVersion = info.driverVersion;
            // When no driver version was read, driverStatus falls back to "0" while driverVersion
            // stays null.
            RuntimeState.driverStatus = info.driverVersion != null ? info.driverVersion : "0";
            // Integer division: a driver version of "35" gives major 2. A null or non-numeric
            // version gives 0.
            try {
                // The engine is the driver: its major version, packed as in JniInterface.getVersionDriver.
                AppConfig.coreVersion = Integer.parseInt(info.driverVersion) / 16;
            } catch (Exception e) {
                AppConfig.coreVersion = 0;
            }
            try {
                // A missing or non-numeric zhushouVersion likewise gives 0.
                RuntimeState.handleVersion = Integer.parseInt(info.zhushouVersion);
            } catch (Exception e) {
                RuntimeState.handleVersion = 0;
            }
            RuntimeState.m3Ready = info.remoteM3;
            RuntimeState.x9Ready = info.remoteX9;
            // Logged only in debug runs.
            if (RuntimeState.debug) {
                Log.i("loadDevices", "driver " + RuntimeState.driverVersion + " m3 " + RuntimeState.m3Ready
                        + " x9 " + RuntimeState.x9Ready);
            }
        }
    }
}
