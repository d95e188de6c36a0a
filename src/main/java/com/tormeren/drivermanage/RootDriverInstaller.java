package com.tormeren.drivermanage;

import android.content.Context;
import android.util.Log;

import com.tormeren.app.util.AppUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.util.Arrays;

/**
 * Root shell work of the driver dialog. The driver is the system app
 * com.android.motionelfdriver (its APK ships in the assets as com.android.motionelfdriver.apk);
 * the old service is the system app com.android.motionelf. Every command goes through "su"; when
 * su is missing or refuses, the work fails and the callers' result codes say so.
 */
class RootDriverInstaller
{
  static final String DRIVER_PACKAGE = "com.android.motionelfdriver";
  static final String DRIVER_APK = "com.android.motionelfdriver.apk";
  static final String SYSTEM_APP_DIR = "/system/app/";
  static final String OLD_SERVICE_APK = "/system/app/com.android.motionelf.apk";
  
  /**
   * Runs the commands in one root shell and waits for it. True when the shell exits with 0;
   * false when su cannot be started or the last command fails.
   */
  static boolean runAsRoot(String paramString)
  {
    Process process = null;
    try
    {
      // One su process per call runs every line, so a remount applies to the commands that follow
      // it.
      process = Runtime.getRuntime().exec("su");
      DataOutputStream localDataOutputStream = new DataOutputStream(process.getOutputStream());
      localDataOutputStream.writeBytes(paramString + "\n");
      // exit ends the shell; without it, waitFor would not return.
      localDataOutputStream.writeBytes("exit\n");
      localDataOutputStream.flush();
      int i = process.waitFor();
      Log.e("RootDriverInstaller", "su [" + paramString + "] exit " + i);
      return i == 0;
    }
    catch (Exception localException)
    {
      Log.e("RootDriverInstaller", "su [" + paramString + "] " + localException.toString());
      return false;
    }
    finally
    {
      if (process != null) {
        // destroy frees the process after a normal exit as well as after an error.
        process.destroy();
      }
    }
  }
  
  /**
   * Copies the driver APK into /system/app as root. Results (see MainActivity.installDriver):
   * 3 Magic box, not supported; 0 failed (no APK in the assets, no root, or the copy did not
   * land); 1 the driver was already in place and installed, nothing to do; 2 copied, it takes
   * effect after a reboot.
   */
  static int installDriver(Context paramContext)
  {
    if (AppUtils.isMagicBox()) {
      return 3;
    }
    File target = new File(SYSTEM_APP_DIR + DRIVER_APK);
    // Both checks are needed: an APK copied but not yet installed by a reboot is copied again.
    if (target.exists() && AppUtils.hasPackage(paramContext, DRIVER_PACKAGE)) {
      return 1;
    }
    // The asset goes to private storage first, because the root shell can only copy from a file
    // path.
    String apkPath = paramContext.getFilesDir().getAbsolutePath() + "/" + DRIVER_APK;
    try
    {
      if (!Arrays.asList(paramContext.getAssets().list("")).contains(DRIVER_APK))
      {
        Log.e("RootDriverInstaller", "no driver apk in assets");
        return 0;
      }
    }
    catch (Exception localException)
    {
      return 0;
    }
    if (!AppUtils.copyAssetToFile(paramContext, DRIVER_APK, apkPath)) {
      return 0;
    }
    // The lines run one after another, whatever each one returns, and /system goes back to
    // read-only at the end. The shell's exit code is not used; the file check below decides the
    // result.
    runAsRoot("mount -o remount,rw /system\ncat " + apkPath + " > " + target.getAbsolutePath()
        + "\nchmod 644 " + target.getAbsolutePath() + "\nmount -o remount,ro /system");
    // The copy counts only when the whole APK is there.
    if (target.exists() && target.length() == new File(apkPath).length()) {
      return 2;
    }
    return 0;
  }
  
  /**
   * Removes the driver. Results (see MainActivity.uninstallDriver): 2 the system APK was removed
   * as root, the driver stops after a reboot; 1 nothing in /system/app, the driver package (if
   * any) is uninstalled through the system dialog; 0 the system APK could not be removed.
   */
  static int uninstallDriver(Context paramContext)
  {
    File target = new File(SYSTEM_APP_DIR + DRIVER_APK);
    if (target.exists())
    {
      // Success is judged by whether the file is gone, not by the shell's exit code.
      runAsRoot("mount -o remount,rw /system\nrm -f " + target.getAbsolutePath()
          + "\nmount -o remount,ro /system");
      if (target.exists()) {
        return 0;
      }
      return 2;
    }
    if (AppUtils.hasPackage(paramContext, DRIVER_PACKAGE)) {
      AppUtils.uninstallApp(paramContext, DRIVER_PACKAGE, true);
    }
    return 1;
  }
  
  /**
   * True when the old service is installed as a system app.
   */
  static boolean hasSystemApk()
  {
    return new File(OLD_SERVICE_APK).exists();
  }
  
  /**
   * Removes the old service's system APK as root; true only when it is gone afterwards.
   */
  static boolean removeSystemApk()
  {
    runAsRoot("mount -o remount,rw /system\nrm -f " + OLD_SERVICE_APK
        + "\nmount -o remount,ro /system");
    // A file that is still present means failure, whatever su returned.
    return !hasSystemApk();
  }
  
  static void reboot()
  {
    runAsRoot("reboot");
  }
}
