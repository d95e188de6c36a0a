package com.tormeren.app.activity;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.umeng.update.UpdateDownloadListener;

/**
 * Told by the update SDK when the new hall APK has been downloaded: result 1 hands the file to the
 * hall's own install path (installHandler, as JniInterface.installApk does); a failed download is
 * only logged.
 */
class UmengDownloadListener implements UpdateDownloadListener {
    final TormerenAppActivity activity;
    final Context context;

    UmengDownloadListener(TormerenAppActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onDownloadEnd(int result, String file) {
        // Only result 1 with a non-null file is installed. Any other result, or a null file, is
        // logged with its result code.
        if (result == 1 && file != null) {
            Message msg = new Message();
            msg.obj = file;
            // The file goes through installHandler, so a .zip would be unzipped there first, as
            // for any other install request.
            activity.installHandler.sendMessage(msg);
        } else {
            Log.e("UmengDownloadListener", "update download failed: " + result);
        }
    }
}
