/*
 * Checks the download records kept by the hall's DownloadChecker across a simulated killed run. A
 * stopped download is given a partly written temp file, and after a restart it must read back as
 * stopped and resume by fetching only the missing bytes, while a cancel removes both the record
 * and the file. Each test starts the hall with the helpers statically imported from
 * HallManagerTest and must keep that activity in a, because tearDown exits only what a holds. Two
 * more tests check that a failing download does not block the queue and that GameEntity rejects
 * store JSON missing any list key.
 */
package com.tormeren.app.manager;

import static com.tormeren.app.jni.HallManagerTest.BUBBLE;
import static com.tormeren.app.jni.HallManagerTest.SKY;
import static com.tormeren.app.jni.HallManagerTest.alias;
import static com.tormeren.app.jni.HallManagerTest.downloaded;
import static com.tormeren.app.jni.HallManagerTest.local;
import static com.tormeren.app.jni.HallManagerTest.startHall;
import static com.tormeren.app.jni.HallManagerTest.storeFile;
import static com.tormeren.app.jni.HallManagerTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.app.runtime.RuntimeState;
import com.tormeren.app.activity.TormerenAppActivity;
import com.tormeren.app.download.DownloadTask;
import com.tormeren.app.jni.HallManagerTest;
import com.tormeren.app.jni.JniInterface;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stub.StubServer;

/** The download store through a restart, cancelling, a failed download, and store game parsing. */
@RunWith(RobolectricTestRunner.class)
public class DownloadStoreTest {
    /**
     * The running hall, reassigned when a test restarts it so that tearDown always exits the
     * current one.
     */
    TormerenAppActivity a;

    @Before
    public void setUp() throws Exception {
        // Clears the hall state shared through HallManagerTest so records left by one test do not
        // reach the next.
        HallManagerTest.reset();
    }

    @After
    public void tearDown() {
        // Null when a test never started the hall, so exitApp is only called on a started
        // activity.
        if (a != null) {
            a.exitApp();
        }
    }

    /** Leaves the record and the temp file a download had after its first bytes, as a killed run does. */
    void interrupted(String pkg, int id, String file, int bytes) throws Exception {
        // The same save directory the task below is given: the selected storage path plus the game
        // directory, with temp files in its tempapk subfolder.
        String saveDir = a.appManager.getSelectedStoragePath() + "/" + AppManager.GAME_DIR;
        // Mode rw creates the file if it is absent, and setLength then fixes it at exactly bytes
        // long.
        try (RandomAccessFile f = new RandomAccessFile(saveDir + "/tempapk/" + file, "rw")) {
            f.setLength(bytes); // zeros: a resume must keep them and fetch only the rest
        }
        // The task's end is the last byte index, so a 5-byte APK gives 4; the full store file
        // length is what the record later reports as total.
        int end = storeFile(file).length - 1;
        // Registers the record as it would stand mid-download, with bytes as the progress already
        // made.
        a.appManager.checker.addTask(new DownloadTask(0, 0, end, bytes, alias(id), pkg, saveDir));
    }

    @Test
    public void interruptedDownloadResumesAfterRestartAndCancelLeavesNothing() throws Exception {
        // Starting and at once stopping both downloads gives the checker a record for each before
        // interrupted overwrites them with the killed-run state.
        a = startHall();
        JniInterface.doDownload(101, alias(101));
        JniInterface.doStop(101);
        JniInterface.doDownload(104, alias(104));
        JniInterface.doStop(104);
        interrupted(SKY, 101, "skyracer.apk", 100000);
        interrupted(BUBBLE, 104, "bubblepop.apk", 1000);
        // Closing the first hall ends the run; the restart below sees only what was left on disk.
        a.exitApp();

        // Cleared before the second start so the new hall does not begin with the exit flag still
        // set.
        RuntimeState.exiting = false;
        a = startHall();
        DownloadChecker store = a.appManager.checker;
        assertFalse(store.isNewTask(SKY)); // false: a record exists, so no new task
        JSONObject sky = local(101);
        // Status 3 is the stopped state the user can continue, and the 100000 bytes written by
        // interrupted count as already downloaded.
        assertEquals(3, sky.getInt("status"));
        assertEquals(100000, sky.getInt("downloaded"));
        assertEquals(storeFile("skyracer.apk").length, sky.getInt("total"));

        // Cancelling the 1000-byte BUBBLE download drops its record, so isNewTask turns true,
        // deletes its temp file and resets its status to 0.
        JniInterface.doCancel(104);
        assertTrue(store.isNewTask(BUBBLE));
        assertFalse(new File(a.appManager.getSelectedStoragePath(), "TormerenGames/tempapk/bubblepop.apk").exists());
        assertEquals(0, local(104).getInt("status"));

        // Continued, it asks for bytes 100000 to the end and writes them after the kept ones.
        JniInterface.doContinue(101);
        // The finished APK must start with the 100000 kept zero bytes, which proves they were not
        // fetched again, and the rest must equal the store file from offset 100000.
        byte[] got = Files.readAllBytes(new File(downloaded(SKY)).toPath());
        byte[] apk = storeFile("skyracer.apk");
        assertEquals(apk.length, got.length);
        assertArrayEquals(new byte[100000], Arrays.copyOf(got, 100000));
        assertArrayEquals(Arrays.copyOfRange(apk, 100000, apk.length), Arrays.copyOfRange(got, 100000, got.length));
        // A completed download leaves no record behind.
        assertTrue(store.isNewTask(SKY));

        // What the next start reads: no records and no queued games.
        ShadowLooper.idleMainLooper();
        // A fresh checker over the same storage, built once the main looper has run pending work,
        // shows what the next start would load; it is closed before the test ends.
        DownloadChecker reopened = new DownloadChecker(a, null);
        assertTrue(reopened.isNewTask(SKY) && reopened.isNewTask(BUBBLE));
        assertTrue(reopened.loadGames().isEmpty());
        reopened.close();
    }

    @Test
    public void failedDownloadDoesNotHoldUpTheQueue() throws Exception {
        a = startHall();
        // The store's file is gone: the length request fails (400).
        JniInterface.doDownload(101, StubServer.base() + "/files/missing.apk");
        // Queued behind the failing SKY download, so checkApkFromServer reporting BUBBLE within
        // waitFor's limit of 150 shows the queue moved past the failure.
        JniInterface.doDownload(104, alias(104));
        waitFor(() -> !JniInterface.checkApkFromServer(BUBBLE).isEmpty(), 150);
        assertEquals(3, local(101).getInt("status")); // stopped, for the user to continue
    }

    @Test
    public void storeGameNeedsEveryListKey() throws Exception {
        AppConfig.basePath = "/hall/bigpic/";
        JSONObject g = new JSONObject().put("id", 101).put("title", "Sky Racer").put("star", 4).put("dtiem", 1520)
                .put("apk_other_size", "0.29").put("bigpic", "http://h/files/big_101.png?v=2");
        GameEntity e = new GameEntity(g.toString());
        // apk_other_size keeps its text and gains an M suffix, and toJson writes it back under the
        // key apksize.
        assertEquals("0.29M", e.apkSize);
        assertEquals("/hall/bigpic/big_101.png", e.localPath);
        assertEquals("0.29M", e.toJson().getString("apksize"));
        // Each of the six keys is removed in turn from a fresh copy of g; only a JSONException
        // passes, and a successful parse reaches fail.
        for (String key : new String[] {"id", "title", "star", "dtiem", "apk_other_size", "bigpic"}) {
            JSONObject missing = new JSONObject(g.toString());
            missing.remove(key);
            try {
                new GameEntity(missing.toString());
                fail("parsed without " + key);
            } catch (JSONException expected) {
            }
        }
        // g.put changes g itself, so this case must come after the loop; a star value that is not
        // a number must make parsing throw.
        try {
            new GameEntity(g.put("star", "four").toString());
            fail("parsed a star count that is no number");
        } catch (JSONException expected) {
        }
    }
}
