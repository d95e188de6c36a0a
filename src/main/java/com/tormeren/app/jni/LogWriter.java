/*
 * Runnable that writes one log line to the system log and, when JniInterface holds a context, also
 * appends it to a text file in the app's files folder.
 */
package com.tormeren.app.jni;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;

/**
 * Appends one line "threadName: text" to log.txt in the app's files directory (JniInterface.mContext),
 * and echoes it to the system log.
 */
class LogWriter implements Runnable {
    private final String threadName;
    private final String text;

    LogWriter(String threadName, String text) {
        this.threadName = threadName;
        this.text = text;
    }

    @Override
    public void run() {
        Log.i(threadName, text);
        // Without a context there is no files folder, so only the system log receives the line.
        if (JniInterface.mContext == null) {
            return;
        }
        // The class-wide lock stops concurrent writers from interleaving their lines in the file;
        // opening in append mode (true) keeps the earlier lines.
        synchronized (LogWriter.class) {
            FileWriter writer = null;
            try {
                writer = new FileWriter(new File(JniInterface.mContext.getFilesDir(), "log.txt"), true);
                writer.write(threadName + ": " + text + "\n");
            } catch (Exception e) {
                Log.e("writeLog", e.toString());
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
