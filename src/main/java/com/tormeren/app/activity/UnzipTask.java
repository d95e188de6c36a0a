/*
 * Worker run that extracts a zip archive into a target folder and publishes its progress through
 * static AppConfig fields that the unzip screen reads. It first sums the declared sizes of all
 * entries, then copies each entry in 8 KB chunks and skips any entry whose path resolves outside
 * the target folder. Once extraction ends, the first APK it wrote is handed to the activity's
 * install handler.
 */
package com.tormeren.app.activity;

import android.os.Message;
import android.util.Log;

import com.tormeren.app.manager.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unzips a downloaded game pack (its APK plus data such as Android/obb/...) into targetDir while
 * the unzip screen shows AppConfig.unzipProgress (0–100); unzipState is 1 while it runs. The APK
 * found in the pack then goes to the install handler.
 */
class UnzipTask implements Runnable {
    final TormerenAppActivity activity;
    private final String zipPath;
    private final String targetDir;

    UnzipTask(TormerenAppActivity activity, String zipPath, String targetDir) {
        this.activity = activity;
        this.zipPath = zipPath;
        this.targetDir = targetDir;
    }

    @Override
    public void run() {
        // Reset before the screen opens, so the screen starts from 0 rather than from the 100 left
        // by a previous run.
        AppConfig.unzipProgress = 0;
        AppConfig.unzipState = 1;
        activity.unzipShowHandler.sendEmptyMessage(0);
        String apkPath = null;
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipPath);
            long total = 0;
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
                // getSize returns -1 when the size is unknown, and clamping keeps such entries
                // from shrinking the total. If the total stays 0, progress stays 0 until the end.
                total += Math.max(0, e.nextElement().getSize());
            }
            long done = 0;
            byte[] buffer = new byte[8192];
            // The trailing separator makes the prefix test match whole folder names only: with
            // root /data/x/, an entry that resolves to /data/xy/a fails the check.
            String root = new File(targetDir).getCanonicalPath() + File.separator;
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
                ZipEntry entry = e.nextElement();
                File out = new File(targetDir, entry.getName());
                // Entries such as "../a" resolve outside targetDir and are skipped without any
                // error.
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Archives may list files without separate folder entries, so parent folders are
                // created here.
                out.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                FileOutputStream fos = new FileOutputStream(out);
                int count;
                while ((count = in.read(buffer)) != -1) {
                    fos.write(buffer, 0, count);
                    done += count;
                    if (total > 0) {
                        // Capped at 99, so 100 is only seen when the task ends. For example, 4096
                        // bytes done of 8192 gives 50. The cap also covers entries whose declared
                        // size is smaller than their data.
                        AppConfig.unzipProgress = Math.min(99, done * 100 / total);
                    }
                }
                fos.close();
                in.close();
                // Only the first .apk entry in archive order is installed; any later APKs are only
                // extracted.
                if (apkPath == null && entry.getName().toLowerCase().endsWith(".apk")) {
                    apkPath = out.getPath();
                }
            }
        } catch (Exception ex) {
            // Any failure stops extraction but still falls through to the completion steps below,
            // so an APK that was already fully written still goes to install.
            Log.e("UnzipTask", ex.toString());
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception ex) {
                }
            }
        }
        // Marks the end whatever happened above; these are the values the unzip screen watches.
        AppConfig.unzipProgress = 100;
        AppConfig.unzipState = 0;
        if (apkPath != null) {
            Message msg = new Message();
            msg.obj = apkPath;
            activity.installHandler.sendMessage(msg);
        }
    }
}
