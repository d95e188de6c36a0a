/*
 * Launches the hall through HallStarter and checks its start-up calls to the analytics and update
 * agents, then drives a self-update. The JSON from JniInterface.getJsonRemoteData reports update 0
 * for the version fetched at start and 1 once the manager's latestVersion is replaced by a newer
 * VersionInfo. ApkInstallTask then downloads that APK from the stub server and starts the package
 * installer, and an APK reported by the update agent's download listener must reach the same
 * installer intent.
 */
package com.tormeren.app.manager;

import android.content.Intent;
import android.net.Uri;

import com.tormeren.app.activity.HallStarter;
import com.tormeren.app.activity.TormerenAppActivity;
import com.tormeren.app.jni.JniInterface;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import stub.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Online config and update check at start, the store's version, and the ApkInstallTask path. */
@RunWith(RobolectricTestRunner.class)
public class HallSelfUpdateTest {

    @Before
    public void setUp() throws Exception {
        // Resets the starter's shared state so each test launches a fresh hall.
        HallStarter.reset();
    }

    private static void assertInstallStarted(ShadowActivity sa, File apk) {
        // Idles the main looper first so any install start queued there is recorded before the
        // next started activity is taken.
        ShadowLooper.idleMainLooper();
        Intent install = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The platform's APK install request is ACTION_VIEW with the package-archive MIME type on
        // a file URI.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
    }

    @Test
    public void noUpdateAtStartAndANewerVersionIsDownloadedAndInstalled() throws Exception {
        TormerenAppActivity a = HallStarter.launch(null).get();
        ShadowActivity sa = shadowOf(a);
        assertTrue(MobclickAgent.events.contains("updateOnlineConfig"));
        // Exactly one update check runs at start, and it is not limited to Wi-Fi.
        assertEquals(1, UmengUpdateAgent.checks);
        assertFalse(UmengUpdateAgent.updateOnlyWifi);

        // At start the manager fetched the store's latest version: the hall's own, no update.
        JSONObject remote = new JSONObject(JniInterface.getJsonRemoteData());
        assertEquals("1.0", remote.getString("version"));
        assertEquals(0, remote.getInt("update"));

        // A newer version: ApkInstallTask downloads it and hands it to the installer.
        VersionInfo newer = new VersionInfo();
        newer.versionName = "2.0";
        newer.versionCode = 2;
        newer.downloadUrl = StubServer.base() + "/files/hall_update.apk";
        // Replacing latestVersion with version 2.0 is enough to turn update to 1 on the next read.
        a.appManager.latestVersion = newer;
        assertEquals(1, new JSONObject(JniInterface.getJsonRemoteData()).getInt("update"));
        new ApkInstallTask(a.appManager).run();
        // The download is saved in AppConfig.apkDir under the hall's package name, and its length
        // must equal the file the stub server serves.
        File apk = new File(AppConfig.apkDir, "com.game.motionelf.apk");
        assertEquals(new File(StubServer.DATA, "files/hall_update.apk").length(), apk.length());
        assertInstallStarted(sa, apk);

        // An APK the update SDK downloaded takes the same install path.
        UmengUpdateAgent.downloadListener.onDownloadEnd(1, apk.getPath());
        assertInstallStarted(sa, apk);
    }
}
