/*
 * Main screen of a Cocos2d-x app that handles game downloads, installs and a gamepad driver.
 * onCreate loads the native library, registers the package-change receiver and hands the activity
 * to JniInterface. initApp starts a worker looper, reads launch extras, creates the AppManager and
 * checks for updates. Most other work arrives as messages on the Handler fields, each created
 * during construction and so bound to the main thread; they call back into the show*, dispatch*
 * and handle* methods. Shared state lives in the static RuntimeState and AppConfig fields, and
 * exitApp saves state, deletes temporary paths and kills the process.
 */
package com.tormeren.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.motionelf.FloatingWindow;
import com.tormeren.app.download.DownloadTask;
import com.tormeren.app.jni.JniInterface;
import com.tormeren.app.manager.AppConfig;
import com.tormeren.app.manager.AppManager;
import com.tormeren.app.manager.FileUtils;
import com.tormeren.app.util.AppUtils;
import com.tormeren.common.ScreenMetrics;
import com.tormeren.drivermanage.MainActivity;
import com.app.runtime.RuntimeState;
import com.game.motionelf.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;

public class TormerenAppActivity extends Cocos2dxActivity {

    /**
     * Set in onCreate to the most recently created activity; null until then.
     */
    public static TormerenAppActivity instance;

    /**
     * Created once in initApp. The dispatch* methods, handleAction cases 1, 2, 4 and 6, and
     * showVersionInfo dereference it directly, so initApp must have run first.
     */
    public AppManager appManager = null;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    public  PackageChangeReceiver packageReceiver = new PackageChangeReceiver(this);

    public Handler exitHandler = new ExitHandler(this);
    public Handler dialogHandler = new DialogHandler(this);
    /**
     * Non-null only between checkDriverInstalled's delayed post and InstallCheckTask running,
     * which clears it.
     */
    Handler timeoutHandler = null;
    private Runnable timeoutTask = new InstallCheckTask(this);
    public Handler toastHandler = new ToastHandler(this);
    // The Downloader's and the download store's codes (1, 100-600, 10000-50000).
    public Handler downloadHandler = new ActivityMessageHandler(this);
    /**
     * installHandler and packageHandler are separate instances of the same class, so messages to
     * either are handled alike.
     */
    public Handler installHandler = new InstallApkHandler(this);
    public Handler versionHandler = new VersionHandler(this);
    public Handler packageHandler = new InstallApkHandler(this);
    public Handler startAppHandler = new StartAppHandler(this);
    public Handler configHandler = new ConfigHandler(this);
    public Handler confirmDialogHandler = new ConfirmDialogHandler(this);
    public Handler engineHandler = new EngineHandler(this);
    public Handler driverHandler = new DriverHandler(this);
    public Handler ioErrorHandler = new IoErrorHandler(this);
    public Handler checkDialogHandler = new CheckDialogHandler(this);
    // JniInterface's error dialog codes (0-13, see showErrorDialog).
    public Handler messageHandler = new DialogHandler(this);
    public Handler floatingWindowHandler = new FloatingWindowHandler(this);
    /**
     * Started by initApp and quit by both finish and onDestroy.
     */
    private HandlerThread workerThread = null;
    WorkerHandler workerHandler = null;
    public Handler loadDevicesHandler = new LoadDevicesHandler(this);
    public Handler reportHandler = new UmengEventHandler(this);
    public Handler networkHandler = new NetworkHandler(this);
    public Handler driverDetectHandler = new DriverDetectHandler(this);
    public Handler helpPopupHandler = new HelpPopupHandler(this);
    public Handler helpMenuHandler = new HelpMenuHandler(this);
    public Handler installEngineHandler = new InstallEngineHandler(this);
    public Handler homeHandler = new HomeHandler(this);
    public Handler unzipShowHandler = new UnzipShowHandler(this);
    public Handler uninstallEngineHandler = new UninstallEngineHandler(this);
    public Handler noGooglePlayHandler = new NoGooglePlayHandler(this);
    public Handler pageHandler = new PageHandler(this);

    /**
     * Deletes top-level entries only. File.delete does not remove a non-empty subdirectory, so
     * nested files stay.
     */
    private static void clearDirectory(File directory) {
        if (directory == null || !directory.exists() || !directory.isDirectory()) {
            return;
        }
        File[] files = directory.listFiles();
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * Starts the FloatingWindow service; any failure to start it is printed and ignored.
     */
    final void startFloatingWindow() {
        try {
            Intent localIntent = new Intent();
            localIntent.setClass(this, FloatingWindow.class);
            startService(localIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters. On the first call handleExtraData runs while appManager is still null, so a
     * launch package is only stored in AppConfig. The manager is then created once and loaded. The
     * update check runs on any network because wifi-only is turned off.
     */
    final void initApp() {
        clearDatabaseOnFirstRun();
        startWorkerThread();
        Intent intent = getIntent();
        handleExtraData(intent);
        if (appManager == null) {
            appManager = new AppManager(this);
            appManager.checkStorageAndLoad();
            if (RuntimeState.debug) {
                Log.i("com.game.motionelf", "init AppManager!");
            }
        }
        updateOnlineConfig();
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setDownloadListener(new UmengDownloadListener(this, this));
        UmengUpdateAgent.update(this);
    }

    /**
     * Removes the pending InstallCheckTask; does nothing if no delayed check was scheduled.
     */
    private void cancelTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(timeoutTask);
        }
    }

    /**
     * Three outcomes. If the older package is present, the old-service screen opens. If
     * needsDriverInstall is false, the install screen opens at once. Otherwise InstallCheckTask
     * runs after 10000 ms (10 s) on the calling thread's looper, and opens that screen then unless
     * the device is 64-bit.
     */
    final void checkDriverInstalled() {
        if (AppUtils.hasPackage(this, "com.android.motionelf")) {
            openOldServiceUi();
        } else if (!needsDriverInstall()) {
            openInstallUi();
        } else {
            timeoutHandler = new Handler();
            timeoutHandler.postDelayed(timeoutTask, 10000);
        }
    }

    private void updateOnlineConfig() {
        MobclickAgent.updateOnlineConfig(this);
    }

    /**
     * Background looper for WorkerHandler. finish() and onDestroy quit it.
     */
    private void startWorkerThread() {
        // start() must come before getLooper(), which waits until the thread has prepared its
        // looper.
        workerThread = new HandlerThread("handler_thread");
        workerThread.start();
        workerHandler = new WorkerHandler(this, workerThread.getLooper());
    }

    private void setupScreenMetrics() {
        // Keeps the screen on while this window is visible, then passes the default display's
        // metrics to ScreenMetrics.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ScreenMetrics.initDisplay(metrics);
    }

    public void startServiceThread() {
        // Each call runs ServiceStartTask on a fresh thread; onCreate calls this once.
        new Thread(new ServiceStartTask(this)).start();
    }

    /**
     * Codes 0 to 13 each pick a message; any other code shows an empty message. The positive
     * button reads str_btn_start_engine only for code 7, and ErrorDialogListener receives the
     * code.
     */
    public void showErrorDialog(int code) {
        int dialogStringId = ((code == 7) ? R.string.str_btn_start_engine
                : R.string.str_button_yes);
        String errorString = ("");
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.str_msg_title)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(dialogStringId,
                        new ErrorDialogListener(this, code)).create();
        switch (code) {
            case 0:
                errorString = getResources().getString(
                        R.string.str_msg_network_error);
                break;
            case 1:
                errorString = getResources().getString(
                        R.string.str_msg_sdcard_error);
                break;
            case 2:
                errorString = getResources().getString(
                        R.string.str_msg_availableblocks_error);
                break;
            case 3:
                errorString = getResources().getString(
                        R.string.str_msg_network_fail_error);
                break;
            case 4:
                errorString = getResources().getString(
                        R.string.str_service_not_install);
                break;
            case 5:
                errorString = getResources()
                        .getString(R.string.str_coming_soon);
                break;
            case 6:
                errorString = getResources().getString(
                        R.string.str_download_url_null);
                break;
            case 7:
                errorString = getResources()
                        .getString(R.string.str_msg_install_ok);
                break;
            case 8:
                errorString = getResources().getString(
                        R.string.str_msg_uninstall_ok);
                break;
            case 9:
                errorString = getResources().getString(
                        R.string.str_msg_uninstall_fail);
                break;
            case 10:
                errorString = getResources().getString(
                        R.string.str_download_hint1);
                break;
            case 11:
                // Codes 11 and 12 insert the selected storage path into the format string, or an
                // empty string while appManager is null.
                errorString = String.format(
                        getResources().getString(
                                R.string.str_download_hint2),
                        appManager != null ? appManager.getSelectedStoragePath() : "");
                break;
            case 12:
                String storagePath = "";
                if (appManager != null) {
                    storagePath = appManager.getSelectedStoragePath();
                }
                errorString = String.format(
                        getResources().getString(R.string.str_download_hint3),
                        storagePath);
                break;
            case 13:
                errorString = getResources().getString(
                        R.string.str_network_setting_content);
                break;
        }
        dialog.setMessage(errorString);
        dialog.show();
    }

    /**
     * Codes 0 to 6 pick the title string, which is shown as the dialog message; other codes leave
     * it empty. Both listeners get the code, and the negative one also gets message and gameId.
     */
    public void showCheckDialog(int code, int gameId, String message) {
        Resources res = getResources();
        String title = "";
        switch (code) {
            case 0:
            case 3:
                title = res.getString(R.string.str_check_engine);
                break;
            case 2:
            case 4:
                title = res.getString(R.string.str_check_google);
                break;
            case 1:
            case 5:
                title = res.getString(R.string.str_check_version);
                break;
            case 6:
                title = res.getString(R.string.str_check_memory);
                break;
        }
        // Defaults for codes other than 0 and 3: the positive button shows str_button_no and the
        // negative shows str_button_yes. Codes 0 and 3 switch the positive label to
        // str_btn_install and give the negative a label chosen by the code.
        int positiveButton = R.string.str_button_no;
        int negativeButton = R.string.str_button_yes;
        if (code == 0 || code == 3) {
            positiveButton = R.string.str_btn_install;
            if (code == 0) {
                negativeButton = R.string.str_btn_play_not_install;
            } else if (code == 3) {
                negativeButton = R.string.str_btn_download_not_install;
            }
        }
        new AlertDialog.Builder(this)
                .setTitle(res.getString(R.string.str_msg_title)).setMessage(title)
                .setPositiveButton(res.getString(positiveButton),
                        new CheckPositiveListener(this, code))
                .setNegativeButton(res.getString(negativeButton),
                        new CheckNegativeListener(this, code, message, gameId))
                .show();
    }

    /**
     * Actions 1 to 11; any other value does nothing. params is read only by actions 4, 5, 6 and
     * 11.
     */
    public void handleAction(final int action, final String params) {
        switch (action) {
            case 1:
                appManager.openWirelessSettings();
                break;
            case 2:
                appManager.startGameInfoFetch();
                break;
            case 3:
                exitApp();
                break;
            case 4:
                // removePendingDelete runs on a new thread, so the caller is not blocked.
                new Thread(new PackageOpTask(this, params)).start();
                break;
            case 5:
                JniInterface.uninstallApk(params);
                break;
            case 6:
                appManager.restartGame(params);
                // The flag is raised only after restartGame returns without throwing.
                RuntimeState.gameRestarted = true;
                break;
            case 7:
                JniInterface.intallEngine();
                break;
            case 8:
                JniInterface.uninstallEngine();
                break;
            case 9:
                JniInterface.doOneKeyRoot();
                break;
            case 10:
                JniInterface.doInstallGoogleFramework();
                break;
            case 11:
                JniInterface.startAppByPackageName(params);
                break;
        }
    }

    /**
     * A non-empty PackageName extra wins and Page is ignored. Otherwise Page "MyGame" sets
     * startPage to -100 and "Ranking" sets it to -200; any other value leaves startPage unchanged.
     */
    public void handleExtraData(Intent intent) {
        String packageName = intent.getStringExtra("PackageName");
        String pageName = intent.getStringExtra("Page");
        if (packageName == null || packageName.equals("")) {
            if (pageName != null && !pageName.equals("")) {
                if (RuntimeState.debug) {
                    Log.i("getExtraData", pageName);
                }
                if (pageName.equals("MyGame")) {
                    AppConfig.startPage = -100;
                } else if (pageName.equals("Ranking")) {
                    AppConfig.startPage = -200;
                }
            }
        } else {
            if (RuntimeState.debug) {
                Log.i("getExtraData", packageName);
            }
            AppConfig.launchPackage = packageName;
            // When called from initApp before appManager exists, only the package is stored. When
            // called from onNewIntent, the launch check also runs at once.
            if (appManager != null) {
                appManager.checkLaunchByPackage();
            }
        }
    }

    /**
     * Target of ActivityMessageHandler's code 30000; obj must be a DownloadTask and appManager
     * must exist.
     */
    public void dispatchEvent(DownloadTask obj) {
        appManager.checker.handleTask(obj);
    }

    public void showToast(final String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The positive button gets a ConfirmListener with no data; the negative gets a CancelListener
     * holding code and packageName.
     */
    public void showConfirmDialog(String title, String message,
                                  String negativeButton, String positiveButton, final int code,
                                  final String packageName) {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButton, new ConfirmListener(this))
                .setNegativeButton(negativeButton,
                        new CancelListener(this, code, packageName)).create();
        dialog.show();
    }

    /**
     * Setting RuntimeState.exiting first also ends UnzipPollTask loops. Downloads are refreshed
     * and state saved before the reset, and the temp and cache paths are deleted. finish() then
     * quits the worker thread and cancels the driver check. Nothing after killProcess runs.
     */
    public void exitApp() {
        RuntimeState.exiting = true;
        if (RuntimeState.debug) {
            Log.i("TormerenAppActivity", "do exit");
        }
        if (appManager != null) {
            appManager.refreshDownloads();
            appManager.saveState();
            appManager.reset();
        }
        FileUtils.deletePath(AppConfig.tempFilePath);
        FileUtils.deletePath(AppConfig.cacheFilePath);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Command 7 marks the engine state changed and sends floatingWindowHandler an empty message
     * with what 0. Command 8 only sets the flag; other values are ignored.
     */
    public void handleCommand(int command) {
        switch (command) {
            case 7:
                RuntimeState.engineStateChanged = true;
                floatingWindowHandler.sendEmptyMessage(0);
                break;
            case 8:
                RuntimeState.engineStateChanged = true;
                break;
        }
    }

    /**
     * Target of ActivityMessageHandler's code 10000, with arg1 as id and arg2 as code; appManager
     * must exist.
     */
    public void dispatchData(int id, int code, final String data) {
        appManager.checker.handleData(id, code, data);
    }

    public void showVersionInfo(String tips) {
        // The dialog text comes only from appManager, so this needs initApp to have run.
        String msg = appManager.getVersionMessage();
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.str_msg_title)
                .setIcon(android.R.drawable.ic_dialog_info).setMessage(msg)
                .setPositiveButton(R.string.str_button_yes, new OkListener(this)).create();
        dialog.show();
    }

    /**
     * Sends the standard HOME intent so the launcher comes to the front; this activity is not
     * finished.
     */
    public void moveToBackground() {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
        Log.i("TormerenApp", "run in background!");
    }

    /**
     * Target of ActivityMessageHandler's code 20000.
     */
    public void dispatchString(final String id) {
        appManager.checker.handleString(id);
    }

    public void showInstallGpDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.str_msg_title)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(R.string.str_msg_install_gp)
                .setPositiveButton(R.string.str_button_yes, new GpInstallListener(this)).create();
        dialog.show();
    }

    /**
     * Shows the same I/O error text that ActivityMessageHandler toasts, as a dialog with an
     * IoErrorListener.
     */
    public void showIoErrorDialog() {
        Resources res = getResources();
        new AlertDialog.Builder(this).setTitle(res.getString(R.string.str_msg_title))
                .setMessage(res.getString(R.string.str_io_exception))
                .setPositiveButton(res.getString(R.string.str_button_yes),
                        new IoErrorListener(this)).show();
    }

    /**
     * Runs once per install. The flag defaults to true, and it is written false and committed
     * before the directory is cleared, so a failed clear is not retried. Any exception is printed
     * and swallowed.
     */
    public void clearDatabaseOnFirstRun() {
        try {
            SharedPreferences prefsRead = getSharedPreferences(
                    "APP_MANAGE_SHARE", Context.MODE_PRIVATE);
            boolean isFirstClear = prefsRead.getBoolean("IS_FIRST_CLEAR_DATA",
                    true);
            if (isFirstClear) {
                SharedPreferences prefsWrite = getSharedPreferences(
                        "APP_MANAGE_SHARE", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEdit = prefsWrite.edit();
                prefsEdit.putBoolean("IS_FIRST_CLEAR_DATA", false);
                prefsEdit.commit();
                // The path is built from the package name, giving /data/data/<package>/databases.
                File dbDir = new File("/data/data/" + getPackageName()
                        + "/databases");
                clearDirectory(dbDir);
                if (RuntimeState.debug) {
                    Log.i("TormerenAppActivity", "clear database!");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This cleanup overlaps with onDestroy; quitting the looper and removing the callbacks a
     * second time has no further effect.
     */
    @Override
    public void finish() {
        super.finish();
        if (workerThread != null) {
            workerThread.quit();
        }
        cancelTimeout();
        if (RuntimeState.debug) {
            Log.i("TormerenAppActivity", "finish");
        }
    }

    /**
     * openOldServiceUi, openUninstallUi and openInstallUi all start MainActivity and differ only
     * in the "type" extra: "oldservice", "uninstall" or "install".
     */
    public void openOldServiceUi() {
        Intent intent = new Intent(this, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("type", "oldservice");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void openUninstallUi() {
        Intent intent = new Intent(this, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("type", "uninstall");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void openInstallUi() {
        Intent intent = new Intent(this, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("type", "install");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public boolean needsDriverInstall() {
        // True if the device is not a MiBox or the driver package is installed
        boolean isMiBox = AppUtils.isMiBox();
        // Example: when AppUtils' device check returns false, this returns true without looking at
        // packages. Otherwise it returns whether the driver package is installed.
        // checkDriverInstalled opens the install screen at once only when this is false.
        return !isMiBox || AppUtils.hasPackage(this, "com.android.motionelfdriver");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features and fullscreen flags are set before super.onCreate, because features
        // must be requested before the content view is created.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        RuntimeState.onCreateActivity = true;
        // Loaded before super.onCreate, so native methods are bound before the Cocos2d-x setup
        // runs.
        System.loadLibrary("testcpp");
        super.onCreate(savedInstanceState);
        setupScreenMetrics();
        instance = this;
        // The "package" data scheme is needed for package added and removed broadcasts to match
        // this filter.
        IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
        JniInterface.setInstance(this);
        if (RuntimeState.debug) {
            Log.i("TormerenAppActivity", "onCreate");
        }
        AppConfig.activityResumed = true;
        startServiceThread();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver in onCreate. Unregistering a receiver that was never
        // registered throws.
        unregisterReceiver(packageReceiver);
        // Also when the system destroys the activity without finish(): a new one starts its own.
        if (workerThread != null) {
            workerThread.quit();
        }
        cancelTimeout();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleExtraData(intent);
        if (RuntimeState.debug) {
            Log.i("TormerenAppActivity", "onNewIntent");
        }
    }

    @Override
    public void onPause() {
        RuntimeState.paused = true;
        super.onPause();
        // driverStatus must be a decimal string, because parseInt throws on null or non-numeric
        // text; a value above 64 reports the driver as ready. Boolean.valueOf treats only "true",
        // in any case, as true, so null gives false.
        if (Integer.parseInt(RuntimeState.driverStatus) > 64) {
            MobclickAgent.onEvent(this, "DriverReady");
        }
        if (Boolean.valueOf(RuntimeState.m3Ready)) {
            MobclickAgent.onEvent(this, "GamepadM3Ready");
        }
        if (Boolean.valueOf(RuntimeState.x9Ready)) {
            MobclickAgent.onEvent(this, "GamepadX9Ready");
        }
        // Pairs with MobclickAgent.onResume in onResume for session timing.
        MobclickAgent.onPause(this);
        if (RuntimeState.debug) {
            Log.i("TormerenAppActivity", "isOnPause");
        }
    }

    @Override
    public void onResume() {
        RuntimeState.paused = false;
        super.onResume();
        MobclickAgent.onResume(this);
        // activityResumed is raised here and in onCreate; nothing in this class lowers it.
        AppConfig.activityResumed = true;
        if (RuntimeState.debug) {
            Log.i("TormerenAppActivity", "onResume");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (RuntimeState.debug) {
            Log.i("TormerenAppActivity", "onStart");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (RuntimeState.debug) {
            Log.i("TormerenAppActivity", "onStop");
        }
    }
}
