/*
 * Handles package install and removal broadcasts, which the activity registers in onCreate. After
 * an install, it deletes the downloaded game file when auto-delete is on and appManager exists.
 */
package com.tormeren.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.app.runtime.RuntimeState;

class PackageChangeReceiver extends BroadcastReceiver {
    final TormerenAppActivity activity;

    PackageChangeReceiver(TormerenAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
            // getDataString() has the form "package:<name>", so substring(8) strips the
            // 8-character scheme prefix. Removals are only logged.
            Log.e("ACTION_PACKAGE_REMOVED>>>" + intent.getDataString() + "====", intent.getDataString().substring(8));
        }
        if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
            String packageName = intent.getDataString().substring(8);
            if (RuntimeState.autoDeleteAfterInstall && activity.appManager != null) {
                activity.appManager.deleteGameFile(packageName);
            }
        }
    }
}
