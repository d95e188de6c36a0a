/*
 * Drives the hall activity through the static JniInterface calls the native screens make. It
 * checks the dialogs, toasts, screens, services and RuntimeState fields that follow. Each test
 * resets through HallStarter.reset and launches with HallStarter.launch, keeping the controller,
 * the activity and its shadow. The helpers idle the main looper before reading, because these
 * calls post their work there. Error and check dialogs are also raised directly through
 * messageHandler and checkDialogHandler, and each message code is compared with a table of texts
 * and button labels.
 */
package com.tormeren.app.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;

import com.android.motionelf.FloatingWindow;
import com.app.runtime.RuntimeState;
import com.ellavan.ProviderUri;
import com.game.motionelf.R;
import com.tormeren.app.jni.JniInterface;
import com.tormeren.app.manager.AppConfig;
import com.tormeren.drivermanage.MainActivity;
import com.tormeren.help.AcitivityDriverDetect;
import com.tormeren.help.ActivityHelpGpad;
import com.tormeren.help.ActivityHelpGpadPopup;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The dialogs, toasts and screens the native hall screens open through JniInterface. */
@RunWith(RobolectricTestRunner.class)
public class HallDialogsTest {
    private ActivityController<TormerenAppActivity> controller;
    private TormerenAppActivity a;
    private ShadowActivity sa;

    @Before
    public void setUp() throws Exception {
        HallStarter.reset();
    }

    @After
    public void tearDown() {
        RuntimeState.exiting = false; // exit tests end here; later tests expect a running hall
    }

    private void start(Intent extras) throws Exception {
        controller = HallStarter.launch(extras);
        a = controller.get();
        sa = shadowOf(a);
    }

    /**
     * Returns the latest dialog. If a call showed none, this is still the previous dialog, not
     * null.
     */
    private static AlertDialog dialog() {
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    /**
     * Idling after the click lets the button's posted work run before anything is checked.
     */
    private static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Each call takes the next queued started activity, so checks must follow the order in which
     * the screens were opened.
     */
    private Intent started(Class<?> cls) {
        ShadowLooper.idleMainLooper();
        Intent i = sa.getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    private void assertHome() {
        ShadowLooper.idleMainLooper();
        assertTrue(sa.getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void nativeScreenCallsOpenDialogsToastsAndScreens() throws Exception {
        start(null);
        JniInterface.showIOException();
        assertEquals(a.getString(R.string.str_io_exception), message(dialog()));
        JniInterface.showVersionDialog();
        // The version dialog fills both of its placeholders with "1.0".
        assertEquals(a.getString(R.string.str_version_info, "1.0", "1.0"), message(dialog()));
        JniInterface.showMessageWaitting();
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.str_handletype_change_hint1), ShadowToast.getTextOfLatestToast());

        JniInterface.callMoreInstallEngine();
        assertEquals("install", started(MainActivity.class).getStringExtra("type"));
        JniInterface.callMoreUninstallEngine();
        assertEquals("uninstall", started(MainActivity.class).getStringExtra("type"));
        JniInterface.callMoreHelpLayer();
        assertEquals("ga", started(ActivityHelpGpadPopup.class).getStringExtra("howtostart"));
        JniInterface.callMoreRemoteSupport();
        started(ActivityHelpGpad.class);
        JniInterface.showUserGuide();
        started(AcitivityDriverDetect.class);
        JniInterface.backToHome();
        assertHome();

        JniInterface.onPageStart("DownloadManager");
        JniInterface.onPageEnd("DownloadManager");
        JniInterface.onEventRecomClick();
        // A driverStatus of "65" is what makes the pause record the driver-ready event. It is set
        // back to "0" before resuming.
        RuntimeState.driverStatus = "65";
        ShadowLooper.idleMainLooper();
        controller.pause();
        assertTrue(MobclickAgent.events.containsAll(java.util.Arrays.asList("onPageStart:DownloadManager",
                "onPageEnd:DownloadManager", "onEvent:RecomClickNum", "onEvent:DriverReady")));
        RuntimeState.driverStatus = "0";
        controller.resume();

        int starts = JniInterface.getHallStartCount();
        JniInterface.autoAddHallStartCount();
        assertEquals(starts + 1, JniInterface.getHallStartCount());
        RuntimeState.driverVersion = "18";
        // 18 reads as "1.2", just as 86 gives major version 5 below. Both match reading the two
        // hexadecimal digits: 18 is 0x12 and 86 is 0x56.
        assertEquals("1.2", JniInterface.getVersionDriver());
        assertEquals("1.0", JniInterface.getVersionApp());

        // Going to the background opens the home screen but keeps the activity alive. Only runExit
        // finishes it.
        JniInterface.runBackground();
        assertHome();
        assertFalse(a.isFinishing());
        JniInterface.runExit();
        ShadowLooper.idleMainLooper();
        assertTrue(JniInterface.checkAppExit());
        assertTrue(a.isFinishing());
    }

    @Test
    public void sosInfoReportsPlayStoreAndDriverMajorVersion() throws Exception {
        start(null); // no Play Store on this box
        // The service is listed as running so the provider's version row counts, as DeviceProbe
        // requires.
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(a, FloatingWindow.class);
        shadowOf(a.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(service));
        ContentValues row = new ContentValues();
        row.put("key", "VERSION_DRIVER");
        row.put("value", "86"); // V5.6
        a.getContentResolver().insert(ProviderUri.keyUri, row);
        RuntimeState.driverVersion = null;
        JniInterface.loadDevices();
        // loadDevices reads the version off the test thread. Polls up to 500 times at 10 ms, about
        // 5 s, until driverVersion is set.
        for (int i = 0; i < 500 && RuntimeState.driverVersion == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Google is 0 because the store package is absent, and Core 5 comes from version 86.
        assertEquals("{\"Android\":1,\"Google\":0,\"Core\":5}", JniInterface.getJsonSosInfo());

        installGame("com.android.vending");
        // The activity is restarted so that the newly registered store package is detected.
        start(null);
        assertTrue(JniInterface.checkGooglePlayInstall());
        assertEquals("{\"Android\":1,\"Google\":1,\"Core\":5}", JniInterface.getJsonSosInfo());
    }

    @Test
    public void errorDialogTextButtonAndActionFollowTheCode() throws Exception {
        start(null);
        // Hints 11 and 12 format this storage path into their text.
        String path = a.appManager.getSelectedStoragePath();
        String[] texts = {a.getString(R.string.str_msg_network_error), a.getString(R.string.str_msg_sdcard_error),
                a.getString(R.string.str_msg_availableblocks_error), a.getString(R.string.str_msg_network_fail_error),
                a.getString(R.string.str_service_not_install), a.getString(R.string.str_coming_soon),
                a.getString(R.string.str_download_url_null), a.getString(R.string.str_msg_install_ok),
                a.getString(R.string.str_msg_uninstall_ok), a.getString(R.string.str_msg_uninstall_fail),
                a.getString(R.string.str_download_hint1), a.getString(R.string.str_download_hint2, path),
                a.getString(R.string.str_download_hint3, path), a.getString(R.string.str_network_setting_content)};
        // The array index is the message code. Only code 7, install ok, labels its positive button
        // as starting the engine; every other code says yes.
        for (int code = 0; code < texts.length; code++) {
            a.messageHandler.sendEmptyMessage(code);
            AlertDialog d = dialog();
            assertEquals("code " + code, texts[code], message(d));
            assertEquals(a.getString(code == 7 ? R.string.str_btn_start_engine : R.string.str_button_yes),
                    d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        }
        // Empties the queue of services started earlier, so the next assertNull sees only what the
        // uninstall click starts.
        while (sa.getNextStartedService() != null) {
        }
        // 8 (uninstall ok) only marks the engine state; 7 (install ok) also starts the motion service.
        JniInterface.showUninstallOkDialog();
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(JniInterface.getDMOper());
        assertNull(sa.getNextStartedService());
        JniInterface.showInstallOkDialog();
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(JniInterface.getDMOper());
        assertEquals(FloatingWindow.class.getName(), sa.getNextStartedService().getComponent().getClassName());
        // Without a network the main screen offers the network settings (13).
        shadowOf((ConnectivityManager) a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        JniInterface.callMainAcerLayer();
        AlertDialog d = dialog();
        assertEquals(texts[13], message(d));
        click(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, sa.getNextStartedActivity().getAction());
    }

    @Test
    public void checkDialogButtonsFollowTheCode() throws Exception {
        start(null);
        // Codes 0 and 3 check the engine, 1 and 5 the version, 2 and 4 Google, and 6 memory.
        int[] titles = {R.string.str_check_engine, R.string.str_check_version, R.string.str_check_google,
                R.string.str_check_engine, R.string.str_check_google, R.string.str_check_version,
                R.string.str_check_memory};
        for (int code = 0; code < titles.length; code++) {
            // The message carries the code in what, 9999 in arg1 and the package in obj.
            a.checkDialogHandler.sendMessage(a.checkDialogHandler.obtainMessage(code, 9999, 0, "com.example.game"));
            AlertDialog d = dialog();
            assertEquals(a.getString(titles[code]), message(d));
            // Only codes 0 and 3 offer install on the positive button, each with its own continue
            // label on the negative. The other codes put "no" on the positive button and "yes" on
            // the negative.
            int yes = code == 0 || code == 3 ? R.string.str_btn_install : R.string.str_button_no;
            int go = code == 0 ? R.string.str_btn_play_not_install
                    : code == 3 ? R.string.str_btn_download_not_install : R.string.str_button_yes;
            assertEquals(a.getString(yes), d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            assertEquals(a.getString(go), d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        }
        // "Install" installs the engine; "no" only closes.
        a.checkDialogHandler.sendMessage(a.checkDialogHandler.obtainMessage(1, 9999, 0, ""));
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        // The positive button of code 1 is "no", so no engine operation starts. Code 3's positive
        // button installs, so one does.
        assertFalse(JniInterface.getIsEngineOper());
        a.checkDialogHandler.sendMessage(a.checkDialogHandler.obtainMessage(3, 9999, 0, ""));
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(JniInterface.getIsEngineOper());
        // Going on from the version check (1) resumes the download checks: the empty address is next.
        a.checkDialogHandler.sendMessage(a.checkDialogHandler.obtainMessage(1, 9999, 0, ""));
        // An empty obj serves as the download address, so continuing hits the empty-address check.
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(a.getString(R.string.str_download_url_null), message(dialog()));
        // Going on from the engine check (0) starts the game.
        installGame("com.example.game");
        a.checkDialogHandler.sendMessage(a.checkDialogHandler.obtainMessage(0, 9999, 0, "com.example.game"));
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("com.example.game", sa.getNextStartedActivity().getComponent().getPackageName());
    }

    private void installGame(String pkg) {
        // Registers pkg.Main with a MAIN and LAUNCHER filter, so a launch intent for the package
        // resolves.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(main, f);
    }

    @Test
    public void packageNameExtraTakesPrecedenceOverPage() throws Exception {
        Bundle both = new Bundle();
        both.putString("PackageName", "com.example.game");
        both.putString("Page", "MyGame");
        start(new Intent().putExtras(both));
        assertEquals("com.example.game", AppConfig.launchPackage);
        // When both extras are given, the package name wins and the start page stays 0.
        assertEquals(0, AppConfig.startPage);

        // An empty package name is ignored. Page "Ranking" maps to -200, while "MyGame" and "Home"
        // both map to -100.
        a.onNewIntent(new Intent().putExtra("PackageName", "").putExtra("Page", "Ranking"));
        assertEquals(-200, AppConfig.startPage);
        a.onNewIntent(new Intent().putExtra("Page", "MyGame"));
        assertEquals(-100, AppConfig.startPage);
        a.onNewIntent(new Intent().putExtra("Page", "Home"));
        assertEquals(-100, AppConfig.startPage);
    }

    @Test
    public void handleActionDispatchesEachAction() throws Exception {
        start(null);
        // The confirm dialogs carry their action on the negative slot, labelled "yes".
        JniInterface.doUninstallEngine();
        AlertDialog d = dialog();
        assertEquals(a.getString(R.string.str_button_yes), d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The positive button cancels, leaving no engine operation. The negative one, labelled
        // yes, starts it.
        click(d, AlertDialog.BUTTON_POSITIVE);
        assertFalse(JniInterface.getIsEngineOper());
        JniInterface.doUninstallEngine();
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(JniInterface.getIsEngineOper());
        // Uninstalling sets operState to -1 and root sets it to 1.
        assertEquals(-1, RuntimeState.operState);
        JniInterface.oneKeyRoot();
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(JniInterface.getIsEngineOper());
        assertEquals(1, RuntimeState.operState);
        // A market link without Google Play asks to install the framework (10).
        RuntimeState.operState = 0;
        JniInterface.downloadApk("market://details?id=com.example.game");
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, RuntimeState.operState);

        // Action 1 opens wireless settings, and 5 asks to delete the given package by its package:
        // URI.
        a.handleAction(1, "");
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, sa.getNextStartedActivity().getAction());
        a.handleAction(5, "com.example.game");
        Intent delete = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.game", delete.getDataString());
        installGame("com.example.game");
        // Action 11 launches the game. Action 6 also flags the game as restarted before launching
        // it.
        a.handleAction(11, "com.example.game");
        ShadowLooper.idleMainLooper();
        assertEquals("com.example.game", sa.getNextStartedActivity().getComponent().getPackageName());
        a.handleAction(6, "com.example.game");
        assertTrue(RuntimeState.gameRestarted);
        ShadowLooper.idleMainLooper();
        assertEquals("com.example.game", sa.getNextStartedActivity().getComponent().getPackageName());
        // An unknown action starts nothing.
        a.handleAction(99, "");
        ShadowLooper.idleMainLooper();
        assertNull(sa.getNextStartedActivity());
        // Action 3 exits: it sets RuntimeState.exiting, which tearDown clears, and finishes the
        // activity.
        a.handleAction(3, "");
        assertTrue(RuntimeState.exiting);
        assertTrue(a.isFinishing());
    }

    @Test
    public void emptyDownloadAddressShowsItsErrorDialog() throws Exception {
        start(null);
        // 9999 goes with an empty address, which only raises the empty-address error.
        JniInterface.doDownload(9999, "");
        assertEquals(a.getString(R.string.str_download_url_null), message(dialog()));
        // The Google framework request and a search show their own dialogs, not codes 6 and 7.
        JniInterface.installGoogleFramework();
        assertEquals(a.getString(R.string.str_msg_install_gp), message(dialog()));
        JniInterface.doSearch();
        assertEquals(a.getString(R.string.str_coming_soon), message(dialog()));
    }
}
