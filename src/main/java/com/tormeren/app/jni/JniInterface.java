/*
 * Static bridge that turns string, int and boolean calls into work on the app's main activity.
 * setInstance stores a Context, and nearly every method casts it to TormerenAppActivity. The
 * method then either posts a Message to one of that activity's handlers or calls its appManager
 * directly. Other methods read or write static flags in RuntimeState, AppConfig and AppManager, or
 * the hall start counter in SharedPreferences. Some flags are read-and-clear, so each change is
 * reported only once. setInstance must run before any method that uses the context; only
 * getLoadingPath, startAppByPackageName and startFloatingWindowService check it for null first.
 */
package com.tormeren.app.jni;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.app.runtime.RuntimeState;
import com.tormeren.app.activity.TormerenAppActivity;
import com.tormeren.app.manager.AppConfig;
import com.tormeren.app.manager.AppManager;
import com.tormeren.app.manager.FileUtils;
import com.tormeren.app.util.AppUtils;
import com.game.motionelf.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JniInterface {
    /**
     * Set only by setInstance. Any method that casts it throws ClassCastException if it holds a
     * Context that is not a TormerenAppActivity, and NullPointerException if it is still null.
     */
    public static Context mContext = null;
    /**
     * Written together with mInstallApkPath by doInstall(String, String) on every call, before any
     * branch; this class never reads either one back.
     */
    public static String mInstallPackageName = "";
    public static String mInstallApkPath = "";

    /**
     * Increments HALL_START_COUNT in APP_MANAGE_SHARE by reading it first through
     * getHallStartCount. A missing key reads as 0, so the first call stores 1, and a stored 4
     * becomes 5. commit writes synchronously, and its boolean result is ignored.
     */
    public static void autoAddHallStartCount() {
        final int origin = getHallStartCount();
        final SharedPreferences pref = mContext.getSharedPreferences("APP_MANAGE_SHARE", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putInt("HALL_START_COUNT", origin + 1);
        editor.commit();
    }

    /**
     * The handler runs the message on its own looper, so this returns before the home action takes
     * place.
     */
    public static void backToHome() {
        ((TormerenAppActivity)mContext).homeHandler.sendEmptyMessage(0);
    }

    /**
     * Only sets the shared API id to 100. It stays set until resetGlobalApiId stores 0 or another
     * call* method overwrites it; getGlobalApiId reads it.
     */
    public static void callMainAcer() { AppConfig.globalApiId = 100; }
    public static void callMainAcerLayer() {
        ((TormerenAppActivity)mContext).networkHandler.sendEmptyMessage(0);
    }
    /**
     * Same pattern as callMainAcer with id 200; callMorePurchase uses 201.
     */
    public static void callMoreHelp() {
        AppConfig.globalApiId = 200;
    }
    public static void callMoreHelpLayer() {
        ((TormerenAppActivity)mContext).helpPopupHandler.sendEmptyMessage(0);
    }
    public static void callMoreInstallEngine() {
        ((TormerenAppActivity)mContext).installEngineHandler.sendEmptyMessage(0);
    }
    /**
     * Writes -300 to launchGameId, which is not the -1 that resetLaunchGameId restores, so
     * getLaunchGameId can tell the two apart.
     */
    public static void callMoreLayer() {
        AppConfig.launchGameId = -300;
    }
    public static void callMorePurchase() {
        AppConfig.globalApiId = 201;
    }
    public static void callMoreRemoteSupport() {
        ((TormerenAppActivity)mContext).helpMenuHandler.sendEmptyMessage(0);
    }
    public static void callMoreUninstallEngine() {
        ((TormerenAppActivity)mContext).uninstallEngineHandler.sendEmptyMessage(0);
    }

    /**
     * Returns whatever save path appManager holds for the package.
     */
    public static String checkApkFromServer(String packageName) {
        return ((TormerenAppActivity)mContext).appManager.getGameSavePath(packageName);
    }

    /**
     * Exposes RuntimeState.exiting unchanged; nothing in this class sets it.
     */
    public static boolean checkAppExit() {
        return RuntimeState.exiting;
    }

    /**
     * This check and checkGameInstallFastMode use two different AppUtils helpers on the same
     * package name.
     */
    public static boolean checkGameInstall(String packageName) {
        return AppUtils.hasPackage(mContext, packageName);
    }

    public static boolean checkGameInstallFastMode(String packageName) {
        return AppUtils.isPackageInstalled(mContext, packageName);
    }

    public static boolean checkGooglePlayInstall() {
        return AppUtils.isPlayStoreAvailable(mContext);
    }

    public static boolean checkNetWorkEnable() {
        return AppUtils.isNetworkAvailable(mContext);
    }

    public static boolean checkSDCardEnable() {
        return AppUtils.isExternalStorageMounted();
    }

    /**
     * Delegates to appManager.clearRankLists with no arguments.
     */
    public static void clearRankCache() {
        ((TormerenAppActivity)mContext).appManager.clearRankLists();
    }

    /**
     * The flag lets a caller skip the leading checks. Each check runs only while flag is below its
     * threshold: flag 0 runs every check, flag 1 skips the version check, flag 3 skips version,
     * Google and engine, and flag 4 or more also skips the empty-alias check. Each message's what (1, 2,
     * 3) equals the flag that skips its own check, so calling again with that value resumes at the
     * next check. The free-space check runs for every flag.
     */
    public static void confirmDownload(final int gameId, final String alias, final int flag) {
        // The manager is fetched once and used for every check in the chain. The final
        // startDownload call reaches it again through the context.
        final AppManager manager = ((TormerenAppActivity)mContext).appManager;
        // Example: flag 0 and a version check of 2 post what 1 and stop here. The handler can call
        // again with flag 1, which goes on to the Google check.
        if (flag < 1 && manager.getVersionCheck(gameId) > 0) {
            final Message msg = new Message();
            msg.arg1 = gameId;
            msg.obj = alias;
            msg.what = 1;
            ((TormerenAppActivity)mContext).checkDialogHandler.sendMessage(msg);
        } else if (flag < 2 && manager.getGoogleCheck(gameId) > 0) {
            final Message msg = new Message();
            msg.arg1 = gameId;
            msg.obj = alias;
            msg.what = 2;
            ((TormerenAppActivity)mContext).checkDialogHandler.sendMessage(msg);
        } else if (flag < 3 && manager.needsEngineById(gameId) && !manager.is64Bit()) {
            final Message msg = new Message();
            msg.arg1 = gameId;
            msg.obj = alias;
            msg.what = 3;
            ((TormerenAppActivity)mContext).checkDialogHandler.sendMessage(msg);
        } else if (flag < 4 && alias.equals("")) {
            showDownloadUrlEmpty();
        } else if (!manager.hasEnoughSpace(gameId)) {
            // What 12 carries no game id or alias, so the space message cannot name the game.
            final Message msg = new Message();
            msg.what = 12;
            ((TormerenAppActivity)mContext).messageHandler.sendMessage(msg);
        } else {
            ((TormerenAppActivity)mContext).appManager.startDownload(gameId, alias);
        }
    }

    /**
     * Same resumable chain as confirmDownload, but Google is checked before version here. The what
     * values 4 and 5 equal the flag that skips that check, so flag 4 skips only the Google check and
     * flag 5 or more goes straight to installGame.
     */
    public static void confirmInstall(final int gameId, final int flag) {
        // Unlike confirmDownload, these messages set no obj; the handler receives only the game id
        // in arg1.
        final AppManager manager = ((TormerenAppActivity)mContext).appManager;
        // Example: flag 0 with a positive Google check posts what 4. A repeat with flag 4 checks
        // the version and may post what 5. A repeat with flag 5 calls installGame.
        if (flag < 4 && manager.getGoogleCheck(gameId) > 0) {
            final Message msg = new Message();
            msg.arg1 = gameId;
            msg.what = 4;
            ((TormerenAppActivity)mContext).checkDialogHandler.sendMessage(msg);
        } else if (flag < 5 && manager.getVersionCheck(gameId) > 0) {
            final Message msg = new Message();
            msg.arg1 = gameId;
            msg.what = 5;
            ((TormerenAppActivity)mContext).checkDialogHandler.sendMessage(msg);
        } else {
            ((TormerenAppActivity)mContext).appManager.installGame(gameId);
        }
    }

    /**
     * The package name travels in obj with what left at 0. startAppByPackageName reaches this path
     * when no engine dialog is needed.
     */
    public static void confirmStartApp(final String packageName) {
        final Message msg = new Message();
        msg.obj = packageName;
        ((TormerenAppActivity)mContext).startAppHandler.sendMessage(msg);
    }

    public static boolean copyFile(final String fileFrom, final String fileTo) {
        return AppUtils.copyFile(fileFrom, fileTo);
    }

    /**
     * Removes plain files only; subfolders and their contents stay, and the folder itself is kept.
     * Each delete result is ignored.
     */
    public static void deleteIntroImages(final String folder) {
        final File file = new File(folder);
        if (file.exists() && file.isDirectory()) {
            final File[] children  = file.listFiles();
            int count = children.length;
            for (int i = 0; i < count; ++i) {
                if (children[i].isFile()) {
                    children[i].delete();
                }
            }
        }
    }

    public static void doCancel(final int gameId) {
        ((TormerenAppActivity)mContext).appManager.confirmCancelDownload(gameId);
    }

    public static void doContinue(final int gameId) {
        ((TormerenAppActivity)mContext).appManager.continueDownload(gameId);
    }

    public static void doDelete(final String packageName) {
        ((TormerenAppActivity)mContext).appManager.showDeleteApkDialog(packageName);
    }

    /**
     * Gives the same result as confirmDownload with flag 0: version (what 1), Google (what 2),
     * engine (what 3), empty alias, free space, then startDownload.
     */
    public static void doDownload(final int gameId, final String alias) {
        final AppManager manager = ((TormerenAppActivity)mContext).appManager;
        if (manager.getVersionCheck(gameId) > 0) {
            final Message msg = new Message();
            msg.arg1 = gameId;
            msg.obj = alias;
            msg.what = 1;
            ((TormerenAppActivity)mContext).checkDialogHandler.sendMessage(msg);
        } else if (manager.getGoogleCheck(gameId) > 0) {
            final Message msg = new Message();
            msg.arg1 = gameId;
            msg.obj = alias;
            msg.what = 2;
            ((TormerenAppActivity)mContext).checkDialogHandler.sendMessage(msg);
        } else if (manager.needsEngineById(gameId) && !manager.is64Bit()) {
            final Message msg = new Message();
            msg.arg1 = gameId;
            msg.obj = alias;
            msg.what = 3;
            ((TormerenAppActivity)mContext).checkDialogHandler.sendMessage(msg);
        } else if (alias.equals("")) {
            showDownloadUrlEmpty();
        } else if (!manager.hasEnoughSpace(gameId)) {
            final Message msg = new Message();
            msg.what = 12;
            ((TormerenAppActivity)mContext).messageHandler.sendMessage(msg);
        } else {
            ((TormerenAppActivity)mContext).appManager.startDownload(gameId, alias);
        }
    }

    /**
     * Same result as confirmInstall with flag 0: Google first (what 4), then version (what 5),
     * otherwise a status refresh.
     */
    public static void doInstall(final int gameId) {
        // When neither check is positive, the manager's installGame runs with the id.
        final AppManager manager = ((TormerenAppActivity)mContext).appManager;
        if (manager.getGoogleCheck(gameId) > 0) {
            final Message msg = new Message();
            msg.arg1 = gameId;
            msg.what = 4;
            ((TormerenAppActivity)mContext).checkDialogHandler.sendMessage(msg);
        } else if (manager.getVersionCheck(gameId) > 0) {
            final Message msg = new Message();
            msg.arg1 = gameId;
            msg.what = 5;
            ((TormerenAppActivity)mContext).checkDialogHandler.sendMessage(msg);
        } else {
            ((TormerenAppActivity)mContext).appManager.installGame(gameId);
        }

    }

    /**
     * Both statics are overwritten on every call, including the branches that install directly. A
     * negative game id means the package is unknown to the manager. An alias that fails
     * isValidPath also falls back to a direct install before any Google or version check.
     */
    public static void doInstall(final String packageName, final String path) {
        mInstallPackageName = packageName;
        mInstallApkPath = path;
        final AppManager manager = ((TormerenAppActivity)mContext).appManager;
        // A negative id means the manager does not know the package. That case skips every check
        // and installs directly from path.
        final int gameId = manager.getGameId(packageName);
        if (gameId < 0) {
            ((TormerenAppActivity) mContext).appManager.installPackage(packageName, path);
        } else {
            // The alias is looked up by package name, not by id. An alias that fails isValidPath
            // installs directly before the Google and version checks.
            if (!FileUtils.isValidPath(manager.getGameAlias(packageName))) {
                ((TormerenAppActivity) mContext).appManager.installPackage(packageName, path);
            } else if (manager.getGoogleCheck(gameId) > 0) {
                // The message holds only the game id, so the package name and path are kept only
                // in the two statics set above.
                final Message msg = new Message();
                msg.arg1 = gameId;
                msg.what = 4;
                ((TormerenAppActivity) mContext).checkDialogHandler.sendMessage(msg);
            } else if (manager.getVersionCheck(gameId) > 0) {
                final Message msg = new Message();
                msg.arg1 = gameId;
                msg.what = 5;
                ((TormerenAppActivity) mContext).checkDialogHandler.sendMessage(msg);
            } else {
                ((TormerenAppActivity) mContext).appManager.installPackage(packageName, path);
            }
        }
    }

    /**
     * operState goes to -1 and then straight to 1 within the same call. A reader on another thread
     * may see -1 briefly, but the state left behind is 1. engineOper stays true until
     * getIsEngineOper or resetIsEngineOper clears it.
     */
    public static void doInstallGoogleFramework() {
        RuntimeState.engineOper = true;
        RuntimeState.operState = -1;
        Log.e("Tormeren", "installGoogleFramework");
        RuntimeState.operState = 1;
    }

    /**
     * Same state sequence as doInstallGoogleFramework; only the log text differs.
     */
    public static void doOneKeyRoot() {
        RuntimeState.engineOper = true;
        RuntimeState.operState = -1;
        Log.e("Tormeren", "oneKeyRoot");
        RuntimeState.operState = 1;
    }

    /**
     * Bundle keys, including the spelling of "postivebutton", must match what confirmDialogHandler reads.
     * actionid 7 marks this dialog; doUninstallEngine uses 8 and oneKeyRoot uses 9.
     */
    public static void doReinstallEngine() {
        // All four dialog texts come from string resources, so they follow the device locale.
        final Resources res = mContext.getResources();
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString("title", res.getString(R.string.str_msg_title));
        b.putString("content", res.getString(R.string.str_install_engine));
        b.putString("postivebutton", res.getString(R.string.str_button_yes));
        b.putString("negativebutton", res.getString(R.string.str_button_no));
        b.putInt("actionid", 7);
        msg.setData(b);
        ((TormerenAppActivity)mContext).confirmDialogHandler.sendMessage(msg);

    }

    /**
     * No search screen is on the Java side: like showUserManagement, this shows "coming soon" (5).
     */
    public static void doSearch() {
        final Message msg = new Message();
        msg.what = 5;
        ((TormerenAppActivity)mContext).messageHandler.sendMessage(msg);
    }

    /**
     * Delegates to stopDownload, while doCancel goes through confirmCancelDownload; the two reach
     * different manager methods.
     */
    public static void doStop(final int gameId) {
        ((TormerenAppActivity)mContext).appManager.stopDownload(gameId);
    }

    public static void doUninstall(final String packageName) {
        ((TormerenAppActivity)mContext).appManager.showUninstallDialog(packageName);
    }

    /**
     * Builds the same bundle keys as doReinstallEngine; only the content string and actionid 8
     * differ.
     */
    public static void doUninstallEngine() {
        final Resources res = mContext.getResources();
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString("title", res.getString(R.string.str_msg_title));
        b.putString("content", res.getString(R.string.str_uninstall_engine));
        b.putString("postivebutton", res.getString(R.string.str_button_yes));
        b.putString("negativebutton", res.getString(R.string.str_button_no));
        b.putInt("actionid", 8);
        msg.setData(b);
        ((TormerenAppActivity)mContext).confirmDialogHandler.sendMessage(msg);
    }

    public static void downloadApk(final String url) {
        if (url.startsWith("market://details?id=")) {
            // Without the store, the same noGooglePlayHandler message is sent that
            // installGoogleFramework sends.
            if (checkGooglePlayInstall()) AppUtils.openInPlayStore(mContext, url);
            else ((TormerenAppActivity)mContext).noGooglePlayHandler.sendEmptyMessage(0);
        } else {
            AppUtils.openUrl(mContext, url);
        }
    }

    public static void downloadByWDJ(final String url) {
        AppUtils.openWandouJiaDetail(mContext, url);
    }

    public static void endSensorEventListener() {

    }

    /**
     * Posts what 0, just as runBackground does, so the handler cannot tell the two calls apart;
     * runExit posts what 1.
     */
    public static void exitApp() {
        ((TormerenAppActivity)mContext).engineHandler.sendEmptyMessage(0);
    }

    public static String getAppPackageName() {
        return mContext.getPackageName();
    }

    /**
     * Reads the manager's currentVersion field. getVersionApp asks AppUtils with the context, so
     * the two may come from different sources.
     */
    public static String getAppVersion() {
        return ((TormerenAppActivity)mContext).appManager.currentVersion;
    }

    public static long getAvailableExternalMemorySize() {
        return AppUtils.getExternalAvailableSize();
    }

    public static long getAvailableInternalMemorySize() {
        return AppUtils.getDataAvailableSize();
    }

    public static String getCateNameById(final int id) {
        return ((TormerenAppActivity)mContext).appManager.getCategoryName(id);
    }

    /**
     * Read-and-clear: a second call returns false until engineStateChanged is set again.
     */
    public static boolean getDMOper() {
        boolean ret = RuntimeState.engineStateChanged;
        resetDMOper();
        return ret;
    }

    public static float getDisplayDensity() {
        // Returns the scale factor from display metrics, for example 2.0 on a screen where one dp
        // is two pixels.
        return mContext.getResources().getDisplayMetrics().density;
    }

    /**
     * Returns 0 when the path does not exist or when any exception is thrown. The size comes from
     * FileInputStream.available, which returns an int.
     */
    public static long getFileSizes(final String path) {
        long size = 0;
        try {
            File file = new File(path);
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                size = fis.available();
                fis.close();
            }
        } catch (Exception e) {

        }
        return size;
    }

    public static int getGlobalApiId() {
        return AppConfig.globalApiId;
    }

    /**
     * The same preference file and key that autoAddHallStartCount writes; 0 when nothing has been
     * stored yet.
     */
    public static int getHallStartCount() {
        return mContext.getSharedPreferences("APP_MANAGE_SHARE",Context.MODE_PRIVATE).getInt("HALL_START_COUNT", 0);
    }

    public static int getHandleVersion() {
        return RuntimeState.handleVersion;
    }

    /**
     * Read-and-clear like getDMOper: it returns true once after engineOper is set, then false
     * until a method such as intallEngine sets it again.
     */
    public static boolean getIsEngineOper() {
        boolean ret = RuntimeState.engineOper;
        resetIsEngineOper();
        return ret;
    }

    public static String getJsonCateInfo() {
        return ((TormerenAppActivity)mContext).appManager.getCategoriesJson();
    }

    public static String getJsonGameDetail(final int gameId) {
        return ((TormerenAppActivity)mContext).appManager.getGameDetailJson(gameId);
    }

    public static String getJsonInstallApkInfo() {
        return ((TormerenAppActivity)mContext).appManager.getInstallApkJson();
    }

    public static String getJsonLocalGame(final int gameId) {
        return ((TormerenAppActivity)mContext).appManager.getGameStatusJson(gameId);
    }

    public static String getJsonLocalGameList() {
        return ((TormerenAppActivity)mContext).appManager.getDownloadJson();
    }

    public static String getJsonMyGame() {
        return ((TormerenAppActivity)mContext).appManager.getMyGamesJson();
    }

    public static String getJsonRankInfo(final int cateId, final int rankType) {
        return ((TormerenAppActivity)mContext).appManager.getRankJson(cateId, rankType);
    }

    public static String getJsonRecommend() {
        return ((TormerenAppActivity)mContext).appManager.getMainMenuJson();
    }

    public static String getJsonRemoteData() {
        return ((TormerenAppActivity)mContext).appManager.getEngineVersionJson();
    }

    public static String getJsonSosInfo() {
        // JELLY_BEAN_MR2 is API level 18, so a device on API 21 reports 1 and one on API 16
        // reports 0.
        final int platform = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? 1 : 0;
        final int google = AppConfig.googleFlag ? 1 : 0;
        final int engine = AppConfig.coreVersion;
        JSONObject json = null;
        try {
            // Example: API 21, googleFlag true and coreVersion 3 give an object with Android 1,
            // Google 1 and Core 3.
            json = new JSONObject().put("Android", platform)
                    .put("Google", google)
                    .put("Core", engine);
        } catch (JSONException e) {
            if (e != null)
                Log.e("getJsonSosInfo", e.toString());
        }

        // An empty string is returned only if building the object threw, leaving json null.
        return json != null ? json.toString() : "";
    }

    public static String getJsonStorageInfo() {
        return ((TormerenAppActivity)mContext).appManager.getStorageJson();
    }

    public static String getJsonUninstallApkInfo() {
        return ((TormerenAppActivity)mContext).appManager.getUninstallApkJson();
    }

    public static int getLaunchGameId() {
        return AppConfig.launchGameId;
    }

    /**
     * The only getter here that checks both the context and the manager; either one being null
     * returns an empty string instead of throwing.
     */
    public static String getLoadingPath() {
        String path = "";
        if (mContext != null && ((TormerenAppActivity)mContext).appManager != null)
            path = ((TormerenAppActivity)mContext).appManager.getLoadingPicture();
        return path;
    }

    public static int getNumCores() {
        // Starts at 1 so that a failed listing still reports one core.
        int cores = 1;
        try {
            File dir = new File("/sys/devices/system/cpu/");
            // If the folder cannot be listed, files is null; the NullPointerException that follows
            // is caught, and 1 is returned. A listing with no matches returns 0.
            File [] files = dir.listFiles(new CpuFileFilter());
            if (RuntimeState.debug)
                Log.d("getNumCores", "CPU Count: " +files.length);
            cores = files.length;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return cores;
    }

    public static String getPlatformDescription() {
        return mContext.getString(R.string.str_platform_description);
    }

    public static long getTotalExternalMemorySize() {
        return AppUtils.getExternalTotalSize();
    }

    public static long getTotalInternalMemorySize() {
        return AppUtils.getDataTotalSize();
    }

    public  static String getVersionApp() {
        return AppUtils.getAppVersionName(mContext);
    }

    public static String getVersionDriver() {
        String versionDriver = "1.0.0";
        try {
            StringBuffer sb = new StringBuffer();
            // Example: "35" gives 35 / 16 = 2 and 35 % 16 = 3, so "2.3". A negative number is
            // clamped to "0.0". Text that does not parse, or null, throws NumberFormatException,
            // and the default "1.0.0" is kept.
            int tmp = Integer.parseInt(RuntimeState.driverVersion);
            if (tmp < 0) tmp = 0;
            // the version is packed as major * 16 + minor
            sb.append(tmp / 16).append(".").append(tmp % 16);
            versionDriver = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionDriver;
    }

    /**
     * Uses the same packing as getVersionDriver, read from an int, so no parse can fail. Example:
     * 18 gives "V 1.2" and -5 gives "V 0.0".
     */
    public static String getVersionRemote() {
        StringBuffer sb = new StringBuffer();
        int tmp = RuntimeState.handleVersion;
        if (tmp < 0) tmp = 0;
        sb.append("V ").append(tmp / 16).append(".").append(tmp % 16);
        return sb.toString();
    }

    public static void initSensorEventListener() {

    }

    /**
     * The file path travels in obj with what 0 to installHandler.
     */
    public static void installApk(final String filePath) {
        final Message msg = new Message();
        msg.obj = filePath;
        ((TormerenAppActivity)mContext).installHandler.sendMessage(msg);
    }

    public static void installGoogleFramework() {
        ((TormerenAppActivity)mContext).noGooglePlayHandler.sendEmptyMessage(0);
    }

    /**
     * Sets engineOper and operState -1 but, unlike doInstallGoogleFramework, does not move
     * operState on to 1. uninstallEngine sets the same two values.
     */
    public static void intallEngine() {
        RuntimeState.engineOper = true;
        RuntimeState.operState = -1;
    }

    public static int isDownloadingNew() {
        return RuntimeState.downloadingNew;
    }

    public static boolean isFileExists(final String fileInfo) {
        return FileUtils.fileExists(fileInfo);
    }

    public static boolean isMainMenuContinue() {
        return RuntimeState.mainMenuContinue;
    }

    public static boolean isOnCreateActivity() {
        return RuntimeState.onCreateActivity;
    }

    /**
     * Matches the process name exactly against key. Only the first match is passed to
     * restartPackage; after that the loop stops.
     */
    public static void killBackgroundApp(String key) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processList = manager.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo processInfo : processList) {
            if(processInfo.processName.equals(key)) {
                manager.restartPackage(processInfo.processName);
                break;
            }
        }
    }

    /**
     * Logs at error level every time, not only when debug is set, and then posts what 0.
     */
    public static void loadDevices() {
        Log.e("loadDevices", "==============loadDevices============");
        ((TormerenAppActivity)mContext).loadDevicesHandler.sendEmptyMessage(0);
    }

    public static void logTime(final String pagename) {
    }

    public static boolean moveFile(String src,String dest) {
        return AppUtils.moveFileAsync(src, dest);
    }

    /**
     * Posts what 3 to reportHandler with no data.
     */
    public static void onEventRecomClick() {
        ((TormerenAppActivity)mContext).reportHandler.sendEmptyMessage(3);
    }

    /**
     * what 1 marks a page end and what 0 (in onPageStart) a page start, with the page name in obj
     * for both.
     */
    public static void onPageEnd(final String pageName) {
        final Message msg = new Message();
        msg.what = 1;
        msg.obj = pageName;
        ((TormerenAppActivity)mContext).pageHandler.sendMessage(msg);
        if (RuntimeState.debug)  Log.e("onPageEnd",pageName);
    }

    public static void onPageStart(final String pageName) {
        // currentPage is updated before the message is queued, so code reading AppConfig sees the
        // new page before pageHandler runs.
        AppConfig.currentPage = pageName;
        if (pageName.equals("DownloadManager")) {
            // Nothing in this class sets this flag back to false.
            AppConfig.downloadPageFlag = true;
        }
        final Message msg = new Message();
        msg.what = 0;
        msg.obj = pageName;
        ((TormerenAppActivity)mContext).pageHandler.sendMessage(msg);
        if (RuntimeState.debug)  Log.e("onPageStart",pageName);
    }

    /**
     * Same bundle layout as doReinstallEngine, with the onekeyroot content and actionid 9.
     */
    public static void oneKeyRoot() {
        final Resources res = mContext.getResources();
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString("title", res.getString(R.string.str_msg_title));
        b.putString("content", res.getString(R.string.str_onekeyroot));
        b.putString("postivebutton", res.getString(R.string.str_button_yes));
        b.putString("negativebutton", res.getString(R.string.str_button_no));
        b.putInt("actionid", 9);
        msg.setData(b);
        ((TormerenAppActivity)mContext).confirmDialogHandler.sendMessage(msg);
    }

    public static void playVideo(final String url) {
        AppUtils.playVideo(mContext, url);
    }

    public static void postStartApp(final int gameId) {
        ((TormerenAppActivity)mContext).appManager.startGame(gameId);
    }

    public static void resetDMOper() {
        RuntimeState.engineStateChanged = false;
    }

    /**
     * Sets AppManager.gameDetailCrc to 0. The other four reset*CRC32 methods each zero one other
     * checksum field in AppManager.
     */
    public static void resetGameDetailCRC32() {
        AppManager.gameDetailCrc = 0;
    }

    public static void resetGameListCRC32() {
        AppManager.gameListCrc = 0;
    }

    public static void resetGlobalApiId() {
        AppConfig.globalApiId = 0;
    }

    public static void resetInstallCRC32() {
        AppManager.installApkCrc = 0;
    }

    public static void resetIsEngineOper() {
        RuntimeState.engineOper = false;
    }

    /**
     * Restores -1, which differs from the -300 set by callMoreLayer.
     */
    public static void resetLaunchGameId() {
        AppConfig.launchGameId = -1;
    }

    public static void resetOutStorageCRC32() {
        AppManager.storageCrc = 0;
    }

    public static void resetUninstallCRC32() {
        AppManager.uninstallApkCrc = 0;
    }

    public static void runBackground() {
        ((TormerenAppActivity)mContext).engineHandler.sendEmptyMessage(0);
    }

    public static void runExit() {
        ((TormerenAppActivity)mContext).engineHandler.sendEmptyMessage(1);
    }

    public static void saveInstalledPacakges() {
        AppUtils.refreshInstalledPackages(mContext);
    }

    /**
     * Paging arguments are passed to loadGameListAsync unchanged.
     */
    public static void sendDownloadRankInfo(final int cateId, final int rankType, final int orderType, final int pageNum, final int pageSize) {
        ((TormerenAppActivity)mContext).appManager.loadGameListAsync(cateId, rankType, orderType, pageNum, pageSize);
    }

    public static void sendEvent(final String key, final int value) {
        ((TormerenAppActivity)mContext).appManager.sendEvent(key, value);
    }

    /**
     * Clears the flag that isOnCreateActivity reports.
     */
    public static void setClearOnCreateActivity() {
        RuntimeState.onCreateActivity = false;
    }

    public static void setDefaultStorage(final int index) {
        ((TormerenAppActivity)mContext).appManager.setDefaultStorage(index);
    }

    /**
     * Must run before any method that casts mContext. A later call replaces the stored reference
     * for every method.
     */
    public static void setInstance(Context context) {
        mContext = context;
    }

    public static void setRootKey(String key) {
        RuntimeState.rootKey = key;
    }

    /**
     * messageHandler codes used in this class: 0 network error, 1 SD card, 2 available blocks, 3
     * network failure, 5 coming soon, 6 empty download URL, 7 install OK, 8 uninstall OK, 9
     * uninstall failed and 12 not enough space.
     */
    public static void showAvailableBlocksErrorDialog() {
        final Message msg = new Message();
        msg.what = 2;
        ((TormerenAppActivity)mContext).messageHandler.sendMessage(msg);
    }

    public static void showDownloadUrlEmpty() {
        final Message msg = new Message();
        msg.what = 6;
        ((TormerenAppActivity)mContext).messageHandler.sendMessage(msg);
    }

    public static void showIOException() {
        ((TormerenAppActivity)mContext).ioErrorHandler.sendEmptyMessage(0);
    }

    public static void showInstallOkDialog() {
        final Message msg = new Message();
        msg.what = 7;
        ((TormerenAppActivity)mContext).messageHandler.sendMessage(msg);
    }

    public static void showMessageWaitting() {
        Message msg = new Message();
        // The toast text is resolved here from resources and passed in obj, so toastHandler
        // receives a ready string.
        msg.obj = mContext.getResources().getString(R.string.str_handletype_change_hint1);
        ((TormerenAppActivity)mContext).toastHandler.sendMessage(msg);
    }

    public static void showNetworkErrorDialog() {
        final Message msg = new Message();
        msg.what = 0;
        ((TormerenAppActivity)mContext).messageHandler.sendMessage(msg);
    }

    public static void showNetworkFailErrorDialog() {
        final Message msg = new Message();
        msg.what = 3;
        ((TormerenAppActivity)mContext).messageHandler.sendMessage(msg);
    }

    public static void showSDCardErrorDialog() {
        final Message msg = new Message();
        msg.what = 1;
        ((TormerenAppActivity)mContext).messageHandler.sendMessage(msg);
    }

    public static void showUninstallFailDialog() {
        final Message msg = new Message();
        msg.what = 9;
        ((TormerenAppActivity)mContext).messageHandler.sendMessage(msg);
    }

    public static void showUninstallOkDialog() {
        final Message msg = new Message();
        msg.what = 8;
        ((TormerenAppActivity)mContext).messageHandler.sendMessage(msg);
    }

    public static void showUserGuide() {
        ((TormerenAppActivity)mContext).driverDetectHandler.sendEmptyMessage(0);
    }

    public static void showUserManagement() {
        final Message msg = new Message();
        msg.what = 5;
        ((TormerenAppActivity)mContext).messageHandler.sendMessage(msg);
    }

    public static void showVersionDialog() {
        final Message msg = new Message();
        // obj is set to null explicitly; what stays 0.
        msg.obj = null;
        ((TormerenAppActivity)mContext).versionHandler.sendMessage(msg);
    }

    /**
     * Calls handleAction with action 11 directly instead of posting a message, and skips the
     * engine check that startAppByPackageName makes.
     */
    public static void startApp(final String packageName) {
        ((TormerenAppActivity)mContext).handleAction(11, packageName);
    }

    /**
     * Does nothing when no context is set. A game that needs the engine, on a non-64-bit box, goes to
     * checkDialogHandler with what 0; every other case goes through confirmStartApp.
     */
    public static void startAppByPackageName(String packageName) {
        if (mContext != null) {
            AppManager manager = ((TormerenAppActivity) mContext).appManager;
            // Looks the engine need up by package name, where the download path uses
            // needsEngineById with a game id.
            if (manager.needsEngine(packageName) && !manager.is64Bit()) {
                Message msg = new Message();
                msg.obj = packageName;
                msg.what = 0;
                ((TormerenAppActivity) mContext).checkDialogHandler.sendMessage(msg);
            } else {
                confirmStartApp(packageName);
            }
        }
    }

    public static void startFloatingWindowService() {
        // Quietly does nothing when no context has been set.
        if (mContext != null)
            ((TormerenAppActivity)mContext).floatingWindowHandler.sendEmptyMessage(0);
    }

    public static boolean startGoogleCopy(int googleversion) {
        return false;
    }

    public static boolean startRealRoot(int type) {
        return false;
    }

    public static void uninstallApk(final String packageName) {
        AppUtils.uninstallApp(mContext, packageName, false);
    }

    public static void uninstallEngine() {
        RuntimeState.engineOper = true;
        RuntimeState.operState = -1;
    }

    /**
     * Same call as the non-market branch of downloadApk.
     */
    public static void visitWebSite(final String url) {
        AppUtils.openUrl(mContext, url);
    }

    public static void writeLog(String threadName, String text) {
        // Each call starts a new thread, so the order of separate log writes is not fixed.
        new Thread(new LogWriter(threadName, text)).start();
    }

}
