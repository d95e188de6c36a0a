package com.tormeren.app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tormeren.app.activity.TormerenAppActivity;
import com.tormeren.app.manager.AppManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.BindException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stub.StubServer;

/** The Downloader's message codes for failed runs, and the state and stored record each leaves. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    AppManager manager;
    String saveDir;
    final List<Integer> codes = new ArrayList<Integer>();
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            codes.add(msg.what);
        }
    };

    @Before
    public void setUp() throws Exception {
        try {
            StubServer.start();
        } catch (BindException servedByAnotherSandbox) {
        }
        // The hall's manager without its start (no worker threads): the Downloader's task store.
        TormerenAppActivity activity = Robolectric.buildActivity(TormerenAppActivity.class).get();
        manager = new AppManager(activity);
        activity.appManager = manager;
        saveDir = activity.getFilesDir() + "/TormerenGames";
        new File(saveDir, "tempapk").mkdirs();
    }

    List<Integer> run(Downloader d) {
        codes.clear();
        d.startDownload();
        ShadowLooper.idleMainLooper();
        return codes;
    }

    Downloader downloader(String key, String remoteUrl) {
        Downloader d = new Downloader(key, manager, handler);
        d.remoteUrl = remoteUrl;
        d.saveDir = saveDir;
        return d;
    }

    @Test
    public void failedRunsReportTheirCodes() throws Exception {
        // A malformed address fails the length request: 100, and no end message.
        assertEquals(Arrays.asList(40000, 100), run(downloader("bad", "nohost/x.apk")));

        // A file missing on the server answers the length request without a length: 400.
        assertEquals(Arrays.asList(40000, 400), run(downloader("missing", StubServer.base() + "/files/missing.apk")));

        // A stored record that already holds every byte asks for a range past the end (416): an
        // I/O error (200); the download is paused and its record kept for a later try.
        String url = StubServer.base() + "/files/skyracer.apk";
        int length = (int) new File(StubServer.DATA, "files/skyracer.apk").length();
        try (RandomAccessFile f = new RandomAccessFile(saveDir + "/tempapk/skyracer.apk", "rw")) {
            f.setLength(length);
        }
        manager.checker.addTask(new DownloadTask(0, 0, length - 1, length, url, "full", saveDir));
        Downloader full = downloader("full", "");
        assertEquals(Arrays.asList(40000, 200, 50000), run(full));
        assertEquals(DownloadState.PAUSE, full.state);
        assertFalse(full.isDownloading());
        assertNotNull(manager.checker.getTask("full"));
    }
}
