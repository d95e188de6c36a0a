/*
 * Opens the driver-detect screen for any message it receives. If the package checked below is
 * installed, it only shows a long hint toast and returns.
 */
package com.tormeren.app.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tormeren.app.util.AppUtils;
import com.tormeren.help.AcitivityDriverDetect;

class DriverDetectHandler extends Handler {
    final TormerenAppActivity activity;

    DriverDetectHandler(TormerenAppActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        if (AppUtils.hasPackage(activity, "com.android.motionelf")) {
            Toast.makeText(activity, "请先尝试重新启动游戏厅后，按照提示更新手柄助手", Toast.LENGTH_LONG).show();
            return;
        }
        // If starting the activity throws, the exception is printed and otherwise ignored.
        try {
            Intent intent = new Intent(activity, AcitivityDriverDetect.class);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
