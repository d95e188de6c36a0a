/*
 * Drives one game pack through the hall's installer. A zip holding an APK and an OBB file is built
 * in the cache and handed to JniInterface.installApk. The started intents are sorted into the
 * unzip screen (explicit component) and installer views (no component). The unzip screen is built
 * from its intent and polled until it finishes, then the extracted files and the installer intent
 * are checked. A second screen is driven by setting AppConfig.unzipState and unzipProgress by
 * hand; it follows the progress and closes once the state returns to zero.
 */
package com.tormeren.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.tormeren.app.jni.JniInterface;
import com.tormeren.app.manager.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stub.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A game pack handed to the installer is unzipped while the unzip screen shows its progress. */
@RunWith(RobolectricTestRunner.class)
public class UnzipShowActivityTest {

    @Before
    public void setUp() throws Exception {
        HallStarter.reset();
    }

    @Test
    public void gamePackIsUnzippedUnderTheProgressScreenThenItsApkInstalled() throws Exception {
        TormerenAppActivity hall = HallStarter.launch(null).get();
        ShadowActivity sa = shadowOf(hall);
        File pack = new File(hall.getCacheDir(), "tennis.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pack))) {
            zip.putNextEntry(new ZipEntry("tennis.apk"));
            // The APK entry copies the stub store's real file, so the installer gets an actual
            // package; the OBB entry is 200000 zero bytes, a size checked again after extraction.
            zip.write(Files.readAllBytes(new File(StubServer.DATA, "files/tennis.apk").toPath()));
            zip.putNextEntry(new ZipEntry("Android/obb/com.example.tennis/main.1.obb"));
            zip.write(new byte[200000]);
        }

        JniInterface.installApk(pack.getPath());
        // The unzip screen and, once unzipped, the APK's installer are started from the hall.
        List<Intent> installs = new ArrayList<Intent>();
        Intent show = null;
        // Polls up to 1000 times, 10 ms apart, idling the main looper each time so posted work
        // runs; all recorded intents are drained on each pass, and the loop ends once the unzip
        // screen's intent has appeared.
        for (int i = 0; i < 1000 && show == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            for (Intent x; (x = sa.getNextStartedActivity()) != null; ) {
                if (x.getComponent() != null) {
                    show = x;
                } else {
                    installs.add(x);
                }
            }
        }
        assertEquals(UnzipShowActivity.class.getName(), show.getComponent().getClassName());

        // Robolectric only records started activities, so the screen is built by hand from the
        // hall's own intent.
        UnzipShowActivity screen = Robolectric.buildActivity(UnzipShowActivity.class, show).setup().get();
        assertTrue(screen.progressText.getText().toString().matches("正在解压游戏数据 \\d+%"));
        for (int i = 0; i < 1000 && !screen.isFinishing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(screen.isFinishing());

        File root = Environment.getExternalStorageDirectory();
        File apk = new File(root, "tennis.apk");
        assertEquals(200000, new File(root, "Android/obb/com.example.tennis/main.1.obb").length());
        ShadowLooper.idleMainLooper();
        // The installer may be started only after extraction ends, so the looper is idled once
        // more and the next recorded intent is added; installs.get(0) is the first one seen by
        // either loop.
        installs.add(sa.getNextStartedActivity());
        Intent install = installs.get(0);
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // While an unzip runs, the screen follows its progress.
        AppConfig.unzipState = 1;
        AppConfig.unzipProgress = 42;
        // With unzipState at 1, the screen reads progress from AppConfig rather than from its own
        // unzip: built at 42 it shows 42%, and polling until the text ends in 57% shows it
        // refreshes while open.
        screen = Robolectric.buildActivity(UnzipShowActivity.class, show).setup().get();
        assertEquals("正在解压游戏数据 42%", screen.progressText.getText().toString());
        AppConfig.unzipProgress = 57;
        for (int i = 0; i < 1000 && !screen.progressText.getText().toString().endsWith("57%"); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("正在解压游戏数据 57%", screen.progressText.getText().toString());
        assertFalse(screen.isFinishing());
        AppConfig.unzipState = 0;
        for (int i = 0; i < 1000 && !screen.isFinishing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(screen.isFinishing());
    }
}
