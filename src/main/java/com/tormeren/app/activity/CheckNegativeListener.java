package com.tormeren.app.activity;

import android.content.DialogInterface;
import com.tormeren.app.jni.JniInterface;

/**
 * Negative button of the check dialog, the one that goes on: code 0 starts the game (message is
 * its package), 1–3 resume the download checks after the one shown, 4–5 resume the install
 * checks, 6 starts the game despite low memory.
 */
class CheckNegativeListener implements DialogInterface.OnClickListener {
    final TormerenAppActivity activity;
    private final int code;
    private final String message;
    private final int gameId;

    CheckNegativeListener(TormerenAppActivity activity, int code, String message, int gameId) {
        this.activity = activity;
        this.code = code;
        this.message = message;
        this.gameId = gameId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Codes outside 0–6 only close the dialog.
        switch (code) {
            case 0:
            // 6 starts the game the same way as 0.
            case 6:
                JniInterface.confirmStartApp(message);
                break;
            case 1:
            case 2:
            case 3:
                JniInterface.confirmDownload(gameId, message, code);
                break;
            case 4:
            case 5:
                // The install checks get no message.
                JniInterface.confirmInstall(gameId, code);
                break;
        }
    }
}
