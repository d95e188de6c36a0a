package com.tormeren.app.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.android.motionelf.GameListManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * File and device helpers of the game hall.
 */
public class FileUtils {

    /** Deletes one file; false when it is missing or cannot be deleted. */
    public static boolean deleteFile(String path) {
        if (path == null || path.equals("")) {
            return false;
        }
        File file = new File(path);
        // isFile keeps this from deleting folders. A missing path gives false without calling
        // delete.
        return file.isFile() && file.delete();
    }

    /** Deletes a folder with everything in it (or a single file). */
    public static void deletePath(String path) {
        if (path == null || path.equals("")) {
            return;
        }
        deleteRecursive(new File(path));
    }

    /**
     * Children go first, because a folder can be deleted only when it is empty. listFiles is null
     * for a plain file, so a file is simply deleted. Failed deletes are ignored.
     */
    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    public static boolean fileExists(String path) {
        return path != null && !path.equals("") && new File(path).exists();
    }

    /** The last part of a url or path, without a query, e.g. "http://h/files/a.apk?x=1" gives "a.apk". */
    public static String getFileName(String url) {
        if (url == null) {
            return "";
        }
        String name = url;
        // The query is cut off first, so a slash inside it cannot pick the name. With no slash the
        // whole string is returned; a trailing slash gives "".
        int q = name.indexOf('?');
        if (q >= 0) {
            name = name.substring(0, q);
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /** A download address the hall can use: an http(s) url or an absolute path. */
    public static boolean isValidPath(String path) {
        if (path == null) {
            return false;
        }
        String p = path.trim();
        // Leading and trailing spaces are ignored for the check only; the caller still holds the
        // untrimmed string.
        return p.startsWith("http://") || p.startsWith("https://") || p.startsWith("/");
    }

    /**
     * Downloads url into tempDir/fileName and moves it to targetDir/fileName once the whole
     * content arrived (GameListManager.downloadFile); an existing target counts as done.
     */
    public static boolean downloadFile(String url, String tempDir, String targetDir, String fileName) {
        if (url == null || fileName == null) {
            return false;
        }
        // Both folders are created up front. mkdirs returns false when a folder already exists,
        // and that result is ignored.
        new File(tempDir).mkdirs();
        new File(targetDir).mkdirs();
        return GameListManager.downloadFile(url, tempDir, targetDir, fileName);
    }

    /** The Wi-Fi MAC address, else the one of eth0, else "". */
    public static String getMacAddress(Context context) {
        String mac = "";
        try {
            if (context != null) {
                // Any failure here, including a missing permission, is only logged, and the eth0
                // file is tried next.
                WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
                if (info != null && info.getMacAddress() != null) {
                    mac = info.getMacAddress();
                }
            }
        } catch (Exception e) {
            Log.e("FileUtils.getMacAddress", e.toString());
        }
        if (mac.equals("")) {
            try {
                // This covers wired boxes. The file holds the address as text, trimmed of its
                // newline. Read errors are dropped and "" is returned.
                BufferedReader reader = new BufferedReader(new FileReader("/sys/class/net/eth0/address"));
                String line = reader.readLine();
                reader.close();
                if (line != null) {
                    mac = line.trim();
                }
            } catch (Exception e) {
            }
        }
        return mac;
    }

    /** The Android API level the store is told about. */
    public static int getPlatform() {
        return Build.VERSION.SDK_INT;
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The result is never null: a missing name or a failed lookup gives "".
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
