/*
 * Static helpers for package lookups, APK install and uninstall, file copying, storage sizes,
 * device checks and launching intents. installedPackages is shared state: refreshInstalledPackages
 * fills it and isPackageInstalled reads it, so lookups before a refresh find nothing. The install
 * paths copy an asset into the app's files directory with copyAssetToFile and chmod it to 644.
 * installApkNormal then opens the system installer, while silentInstallFromAssets runs pm install
 * through silentInstall. uninstallApp and installApkNormal can block by polling isAppInBackground
 * every 2 s until this app is on top again.
 */
package com.tormeren.app.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import com.app.runtime.RuntimeState;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    /**
     * Public and static, so any caller can read or replace it; it starts empty.
     */
    public static List installedPackages = new ArrayList();
    private static List pendingPackages = new ArrayList();
    private static List packageCache = new ArrayList();

    /** 检测应用安装状态，未找到返回 -1 **/
    public static int checkPackageState(Context paramContext, String paramString, List paramList) {
        // A null or empty list takes the same -1 path as no match. Each element is cast to
        // PackageInfo, so a list of anything else throws ClassCastException; the context argument
        // is unused.
        if ((paramList != null) && (paramList.size() > 0)) {
            for (int i = 0; ; ++i) {
                if (i >= paramList.size())
                    return -1;
                if (!(((PackageInfo) paramList.get(i)).packageName.equals(paramString)))
                    continue;
                // Only the first matching package counts: the result is 1 when FLAG_EXTERNAL_STORAGE is
                // clear and -2 when it is set.
                return (((((PackageInfo) paramList.get(i)).applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0) ? 1 : -2);
            }
        }
        return -1;
    }

    /** 获取已安装包列表 */
    public static void refreshInstalledPackages(Context context) {
        try {
            // The query runs first, so if it throws the cache keeps its last list. clear() also
            // empties the old list for anyone holding it.
            List packages = context.getPackageManager().getInstalledPackages(0);
            installedPackages.clear();
            installedPackages = packages;
        } catch (Exception e) {
        }
    }

    /** 卸载包 */
    public static void uninstallApp(Context context, String packageName, boolean waitForFinish) {
        try {
            // ACTION_DELETE with a package: URI asks the system uninstaller to confirm removal of
            // that package. No FLAG_ACTIVITY_NEW_TASK is set, so an Activity context is expected;
            // a failed start is only logged.
            Uri packageURI = Uri.parse("package:" + packageName);
            context.startActivity(new Intent(Intent.ACTION_DELETE, packageURI));
        } catch (Exception e) {
            Log.e("uninstall apk", e.toString());
        }

        // Even when the start failed, waiting still sleeps 2 s at least once. The loop then
        // repeats while another package's activity is on top, so it returns once this app is in
        // front again, blocking the calling thread the whole time.
        if (waitForFinish)
            do {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (AppUtils.isAppInBackground(context));
    }

    /** 判断是否安装包 **/
    public static boolean isPackageInstalled(Context paramContext, String paramString) {
        // The result is only as fresh as the last refreshInstalledPackages call, and the context
        // argument is unused.
        boolean found = false;
        try {
            if (installedPackages.size() > 0) {
                for (int i = 0; ; i++) {
                    if (i >= installedPackages.size())
                        return found;
                    // Null entries and entries with a null packageName are skipped rather than
                    // throwing.
                    if ((installedPackages.get(i) == null) || (((PackageInfo) installedPackages.get(i)).packageName == null) || (!(((PackageInfo) installedPackages.get(i)).packageName.equals(paramString))))
                        continue;
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            // found is never set true, so any exception, such as a non-PackageInfo element, yields
            // false.
            return found;
        }

    }

    /** 复制assets文件 **/
    public static boolean copyAssetToFile(Context context, String assetName, String tarFileName) {
        boolean state = false;
        try {
            // An existing target is deleted and recreated, so the copy always starts from an empty
            // file. createNewFile throws IOException if the parent directory does not exist.
            File t_file = new File(tarFileName);
            if (t_file.exists()) {
                t_file.delete();
            }
            t_file.createNewFile();
            InputStream is = context.getAssets().open(assetName);
            FileOutputStream fos = new FileOutputStream(t_file);
            // Each read moves at most 1024 bytes until read returns -1; a 3000-byte asset may
            // arrive as 1024, 1024 and 952.
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = is.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
            }
            fos.flush();
            fos.close();
            is.close();
            // state turns true only after both streams closed without an exception.
            state = true;

        } catch (IOException e) {
            // The error is shown both as a toast and as a dialog. The dialog needs an Activity
            // context, and both must run on a thread with a Looper.
            Toast.makeText(context, e.getMessage(), 2000).show();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(e.getMessage());
            builder.show();
            e.printStackTrace();
        }
        return state;
    }

    /** shell命令实现静默安装 **/
    public static boolean silentInstall(String paramString) {

        StringBuffer result = new StringBuffer();
        Process process = null;
        InputStream errIs = null;
        InputStream inIs = null;
        String errStr = "";
        try {
            // pm install -r reinstalls over an existing copy of the same package. The command runs
            // with this app's own privileges, and the result is taken from its output text, not
            // its exit code.
            String[] args = { "pm", "install", "-r", paramString };

            ProcessBuilder processBuilder = new ProcessBuilder(args);
            int read = -1;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            process = processBuilder.start();
            errIs = process.getErrorStream();
            while ((read = errIs.read()) != -1) {
                baos.write(read);
            }

            // A newline byte (10) separates the fully drained error output from the standard
            // output that follows, so the log shows errors first.
            baos.write(10);
            inIs = process.getInputStream();

            while ((read = inIs.read()) != -1) {
                baos.write(read);
            }
            byte[] data = baos.toByteArray();

            result = result.append(new String(data));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            try {
                if (errIs != null)
                    errIs.close();
                if (inIs != null)
                    inIs.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }
        // An exception leaves result empty, so the check below yields false.
        errStr = result.toString();

        Log.e("silenceInstall", "silenceInstall result:" + errStr);
        // Matching is a case-sensitive substring test over the combined output, e.g. output
        // "Success" gives true, while output lacking that word gives false.
        return errStr.contains("Success");
    }

    /**
     * 复制文件到目标路径
     *
     * @param file 源文件
     * @param tarFileName 目标文件
     */
    public static boolean copyFile(String file, String tarFileName) {
        FileInputStream fin = null;
        FileOutputStream fout = null;
        boolean exist = false;
        boolean success = true;
        try {
            int totalread = 0;
            File f = new File(file);
            int filesize = 0;
            if (RuntimeState.debug) {
                Log.i("SourceFile", file);
                Log.i("TargetFile", tarFileName);
            }

            // A missing or zero-length source copies nothing yet still returns true; success turns
            // false only when an exception is thrown.
            if (f.exists() && f.length() > 0) {
                exist = true;
            }

            if (exist) {
                fin = new FileInputStream(file);
                // FileOutputStream creates or truncates the target, and its parent directory must
                // already exist.
                fout = new FileOutputStream(tarFileName);

                byte[] buffer = new byte[1024];
                while ((filesize = fin.read(buffer)) != -1) {
                    totalread += filesize;
                    fout.write(buffer, 0, filesize);
                }
                // These closes run again in finally; closing an already closed file stream does
                // nothing, and errors there are ignored.
                fin.close();
                fout.close();
            }

        } catch (Exception e) {
            Log.e("copyFile error!", e.toString());
            success = false;
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (Exception e) {
                }
            }
            if (fout != null) {
                try {
                    fout.close();
                } catch (Exception e) {
                }
            }
        }

        return success;
    }

    /** 获取包信息 **/
    public static int getPackageState(Context context, String packageName) {
        int state = -1;

        try {
            // Queries the PackageManager afresh instead of the installedPackages cache. A failed
            // query also returns -1, so callers cannot tell it from an absent package.
            state = checkPackageState(context, packageName, context.getPackageManager().getInstalledPackages(0));
        } catch (Exception e) {
        }

        return state;
    }

    /** 获取可用内部空间大小 **/
    public static long getDataAvailableSize() {
        long size = 0;

        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // Both factors are widened to long before multiplying, so large volumes do not
            // overflow int; e.g. 250000 free blocks of 4096 bytes give 1,024,000,000. A StatFs
            // failure returns 0.
            size = availableBlocks * blockSize;
        } catch (Exception e) {
        }
        return size;
    }

    /** 判断包信息是否在list **/
    public static boolean isPackageInList(Context paramContext, String paramString, List paramList) {
        boolean result = false;
        if ((paramList != null) && (paramList.size() > 0))
            for (int i = 0; ; ++i) {
                if (i >= paramList.size())
                    return result;
                if ((paramList.get(i) == null) || (((PackageInfo) paramList.get(i)).packageName == null) || (!(((PackageInfo) paramList.get(i)).packageName.equals(paramString))))
                    continue;
                return true;
            }
        return result;
    }

    /** 普通安装包 **/
    public static boolean installApkNormal(Context context, String assets_path, boolean waitForFinish) {
        File dir = context.getFilesDir();
        // The asset path is appended as is, so an asset in a subfolder needs that folder to
        // already exist under the files directory, because copyAssetToFile does not create it.
        String apkpath = dir.getAbsolutePath() + "/" + assets_path;
        // A failed copy returns false before the installer is launched.
        if (!copyAssetToFile(context, assets_path, apkpath))
            return false;
        try {
            // The installer reads the file from another process, so the private copy is made
            // world-readable, not writable, first.
            Runtime.getRuntime().exec(new String[] { "chmod", "644", apkpath });
        } catch (IOException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package-archive MIME type routes this view intent to the package installer.
        intent.setDataAndType(Uri.parse("file://" + apkpath), "application/vnd.android.package-archive");
        // Unlike uninstallApp, this start is not inside a try, so a failed launch throws to the
        // caller before any wait.
        context.startActivity(intent);
        if (waitForFinish)
            do {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (AppUtils.isAppInBackground(context));

        Log.e("", "InstallApkNormal apk:" + assets_path);
        // true means the installer was opened, not that installation succeeded.
        return true;
    }

    /** 执行shell命令并读完输出 */
    public static void execShellCommand(String cmd) {
        Process process = null;
        try {
            // exec(String) splits cmd on whitespace without a shell, so quotes, pipes and
            // redirects are passed on as plain arguments.
            process = Runtime.getRuntime().exec(cmd);

            InputStreamReader reader = new InputStreamReader(process.getInputStream());
            BufferedReader bufferReader = new BufferedReader(reader);
            // Standard output is read and discarded until end of stream, which waits for the
            // command to close it; stderr is never read.
            while (bufferReader.readLine() != null) {
            }
        } catch (Exception e) {
            System.out.println("执行" + cmd + "出现错误，" + e.toString());
        } finally {
            if (process != null) {
                // destroy runs on every path once the process started, stopping it if it is still
                // alive.
                process.destroy();
            }
        }
    }

    /** 是否安装了Play商店 **/
    public static boolean isPlayStoreAvailable(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage("com.android.vending");
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        // The result is true only if the store package has at least one launcher activity; this
        // repeats the query in getLauncherActivityName.
        String activityName = (list != null && list.size() > 0) ? list.get(0).activityInfo.name : "";
        return !activityName.equals("");
    }

    /** 异步移动文件 */
    public static boolean moveFileAsync(String sourcePath, String targetPath) {
        // Returns true at once, before the rename runs on the new thread, so the caller never
        // learns whether the move worked.
        new Thread(new FileMoveTask(sourcePath, targetPath)).start();
        return true;
    }

    /** 获取内部空间总大小 **/
    public static long getDataTotalSize() {
        long size = 0;
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            size = totalBlocks * blockSize;
        } catch (Exception e) {
        }
        return size;
    }

    /** 是否运行甩一甩 **/
    public static boolean isMotionElfRunning(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every running service. The result is true if any of them
            // runs in the named process; a null process name throws, which is caught and yields
            // false.
            List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo info : list) {
                if (info.process.equals("com.android.motionelf"))
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /** 是否存在包 **/
    public static boolean hasPackage(Context context, String packageName) {
        boolean result = false;
        try {
            // Uses a fresh PackageManager query, unlike isPackageInstalled; any failure counts as
            // absent.
            result = isPackageInList(context, packageName, context.getPackageManager().getInstalledPackages(0));
        } catch (Exception e) {
        }
        return result;
    }

    /** 获取外部空间可用大小大小 **/
    public static long getExternalAvailableSize() {
        long size = 0;
        try {
            // Unmounted storage returns 0, the same as a StatFs failure, so 0 does not mean the
            // storage is full.
            if (isExternalStorageMounted()) {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                size = availableBlocks * blockSize;
            }
        } catch (Exception e) {
        }
        return size;
    }

    /** 是否已连接网络 **/
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conn.getActiveNetworkInfo();
            // A null active network means no connection; both checks must pass. Missing
            // ACCESS_NETWORK_STATE throws SecurityException, which lands in the catch and gives
            // false.
            if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** 判断是否有存储介质 **/
    public static boolean isExternalStorageMounted() {
        // A read-only mount reports MEDIA_MOUNTED_READ_ONLY and so returns false.
        return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    /** 读取包外部总空间 **/
    public static long getExternalTotalSize() {
        long size = 0;
        try {
            if (isExternalStorageMounted()) {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long totalBlocks = stat.getBlockCount();
                // This counts every block, including used ones, and gives 0 when storage is not
                // mounted.
                size = totalBlocks * blockSize;
            }
        } catch (Exception e) {
        }
        return size;
    }

    /** 获取应用版本 **/
    public static String getAppVersionName(Context context) {
        String appversion = "";
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            // A lookup failure leaves the empty string. versionName itself is null if the manifest
            // sets none.
            appversion = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appversion;
    }

    /** 在playstore打开应用 **/
    public static void openInPlayStore(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));

            String playStoreAction = getLauncherActivityName(context, "com.android.vending");
            if (!playStoreAction.equals("")) {
                // When the store has a launcher activity, the intent is pinned to it by class
                // name; otherwise any app that handles the URL may open it.
                intent.setClassName("com.android.vending", playStoreAction);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 获取app version **/
    public static String getMotionElfVersion(Context context) {
        String appversion = "";
        PackageManager manager = context.getPackageManager();
        try {
            // An uninstalled package throws NameNotFoundException, which is caught, so the result
            // is the empty string.
            PackageInfo info = manager.getPackageInfo("com.android.motionelf", PackageManager.GET_CONFIGURATIONS);
            appversion = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appversion;
    }

    /** 获取包的启动Activity名，没有则返回空串 **/
    public static String getLauncherActivityName(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        // When several activities match, only the first one returned is used.
        return (list != null && list.size() > 0) ? list.get(0).activityInfo.name : "";
    }

    /** 打开链接 **/
    public static void openUrl(Context context, String str) {
        try {
            Uri uri = Uri.parse(str);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // A malformed URL or one with no handler ends in an exception that is printed and
            // dropped.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 是否是MagicBox **/
    public static boolean isMagicBox() {
        // The substring test is case-sensitive, like the other device checks below.
        return Build.PRODUCT.contains("MagicBox");
    }

    /** 是否是小米盒子 **/
    public static boolean isMiBox() {
        return (Build.MODEL.contains("MiBOX") || Build.MODEL.contains("MiTV"));
    }

    /**
     * 启动甩一甩Application
     *
     * @param context
     */
    public static void startMotionElf(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // getLaunchIntentForPackage returns null when the package is missing or has no
            // launcher entry. setFlags then throws NullPointerException, which is caught and
            // logged.
            Intent intent = packageManager.getLaunchIntentForPackage("com.android.motionelf");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("startApp", e.toString());
        }
    }

    /** 打开启包 **/
    public static void startAppByPackage(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // A missing package or launcher entry makes the intent null, and the exception that
            // follows is only printed.
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 安装指定路径的apk文件 **/
    public static void installApkFile(Context context, String apkPath) {
        try {
            try {
                // chmod runs before the checks below, so it is tried even on paths that are then
                // skipped. A missing file, or a name not ending in .apk in any letter case (e.g.
                // "GAME.APK" passes), does nothing.
                Runtime.getRuntime().exec(new String[] { "chmod", "644", apkPath });
            } catch (IOException e) {
                e.printStackTrace();
            }
            File file = new File(apkPath);
            if (file.exists() && apkPath.toLowerCase().endsWith(".apk")) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isHiMedia() {
        // The brand checks test Build.BRAND, while the checks above test MODEL and PRODUCT.
        return Build.BRAND.contains("HIMEDIA");
    }

    /** 是否是海信 **/
    public static boolean isHisense() {
        return Build.BRAND.contains("Hisense")
                || "".equals("Hisense");
    }

    /** 是否是康佳 **/
    public static boolean isKonka() {
        return Build.BRAND.contains("Konka")
                || "".equals("Konka");
    }

    /** 是否在后台运行 **/
    public static boolean isAppInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asking for one task returns only the most recent task. true means its top activity
        // belongs to another package, and an empty list counts as foreground.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            Log.i("isApplicationBroughtToBackground", topActivity.getPackageName());
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /** 播放视频 **/
    public static void playVideo(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);

            // No MIME type is set, so the handler is chosen from the URI alone.
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        } catch (Exception e) {
            Log.e("motionelf play video", e.toString());
        }
    }

    public static boolean isYunOs() {
        // The result depends only on whether that directory exists, and it is logged at error
        // level either way.
        File file = new File("/data/yunos/lib/hw/");
        if (file.exists()) {
            // 是云OS系统
            Log.e("YunOSCheck", "Yes");
            return true;
        } else {
            // 非云OS系统
            Log.e("YunOSCheck", "No");
            return false;
        }
    }

    /** 静默安装 **/
    public static boolean silentInstallFromAssets(Context context, String assets_path) {
        File dir = context.getFilesDir();
        String apkpath = dir.getAbsolutePath() + "/" + assets_path;
        // Unlike installApkNormal, the copy's result is not checked; pm install still runs on
        // apkpath, and its output decides the result.
        copyAssetToFile(context, assets_path, apkpath);

        try {
            Runtime.getRuntime().exec(new String[] { "chmod", "644", apkpath });
        } catch (IOException e) {
            e.printStackTrace();
        }

        return silentInstall(apkpath);
    }

    /** 传感器检测 **/
    public static boolean hasNonTormerenSensor(Context context) {
        boolean has_ext_sensor = false;
        SensorManager mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> mSensorList = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        for (Sensor sensor : mSensorList) {
            Log.i("Sensor", sensor.getName().toString());
            // The first accelerometer whose lower-cased name lacks the substring ends the loop
            // with true, and no accelerometers gives false. With two sensors where only the second
            // lacks it, the first sets false and the second sets true and breaks.
            if (!sensor.getName().toString().toLowerCase().contains("tormeren")) {
                has_ext_sensor = true;
                break;
            } else {
                has_ext_sensor = false;
            }
        }

        return has_ext_sensor;
    }

    public static void openWandouJiaDetail(Context context, String game_id) {
        try {
            Intent intent = new Intent();
            // The explicit component pins the intent to that one activity; if its package is
            // absent, the start throws and the error is only logged. No NEW_TASK flag is set, so
            // an Activity context is expected.
            ComponentName cName = new ComponentName("com.wandoujia.phoenix2", "com.wandoujia.phoenix2.activities.NewAppDetailActivity");
            intent.setComponent(cName);
            Uri data = Uri.parse("http://apps.wandoujia.com/apps/" + game_id);
            intent.setData(data);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("motionelf WanDouJia", e.toString());
        }
    }

}
