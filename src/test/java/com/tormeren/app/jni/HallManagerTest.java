/*
 * Exercises the hall's catalogue, download, install and app-management paths through the static
 * JniInterface calls the native screens use, against a stub store server. Static helpers start the
 * hall and wait for its main menu, poll conditions while idling the main looper, read local game
 * JSON, and pick out alert dialogs and press their buttons. They also download a game and wait
 * until it leaves the queue. Each test starts from reset(), which clears process-wide counters and
 * CRCs, and tearDown exits the hall so its loops and downloads stop. Robolectric's package manager
 * shadow is used to report installs and removals.
 */
package com.tormeren.app.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import com.app.runtime.RuntimeState;
import com.game.motionelf.R;
import com.tormeren.app.activity.TormerenAppActivity;
import com.tormeren.app.manager.AppConfig;
import com.tormeren.app.manager.AppManager;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stub.StubServer;

/** The catalogue, downloads and app management as the native hall screens drive them through JniInterface, and the download/install checks. */
@RunWith(RobolectricTestRunner.class)
public class HallManagerTest {
    /**
     * Package names of store games 101 and 104, matched against the paths and package entries the
     * hall reports for them.
     */
    public static final String SKY = "com.tormeren.demo.skyracer";
    public static final String BUBBLE = "com.tormeren.demo.bubblepop";
    /**
     * The hall under test, kept in a field so tearDown can exit it; a test that never starts the
     * hall leaves it null.
     */
    TormerenAppActivity a;

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /** Starts the stub store once and clears the hall's process-wide state. */
    public static void reset() throws Exception {
        // Starting the server throws BindException when its port is already in use; the catch
        // ignores it, so reset still completes.
        try {
            StubServer.start();
        } catch (BindException servedByAnotherSandbox) {
        }
        RuntimeState.exiting = false;
        RuntimeState.downloadingNew = 0;
        // The CRC fields let getters answer an empty string when nothing changed since their last
        // answer, as catalogueFromStore shows for the game detail; zeroing them keeps one test's
        // answers from being compared with another's.
        AppManager.gameDetailCrc = AppManager.gameListCrc = AppManager.installApkCrc = 0;
        AppManager.uninstallApkCrc = AppManager.storageCrc = 0;
        AppConfig.launchPackage = "";
    }

    @After
    public void tearDown() {
        if (a != null) {
            a.exitApp(); // stops the manager's loops and downloads
        }
    }

    /** Starts the hall as the launcher does and waits for its main menu. */
    public static TormerenAppActivity startHall() {
        // setup() runs create, start and resume, so the hall comes up as a launcher start would
        // bring it.
        TormerenAppActivity a = Robolectric.buildActivity(TormerenAppActivity.class).setup().get();
        waitFor(() -> a.appManager != null);
        // Game 101 in the recommended list shows that the store catalogue has arrived, which is
        // when the main menu has its data.
        waitFor(() -> JniInterface.getJsonRecommend().contains("\"id\":101"));
        // Drains every activity started during startup, so later getNextStartedActivity calls in a
        // test see only what that test causes.
        while (shadowOf(a).getNextStartedActivity() != null) {
        }
        return a;
    }

    public static void waitFor(BooleanSupplier done) {
        // 750 tries, each sleeping 20 ms, bound the wait at roughly 15 s plus the time spent
        // idling the looper.
        waitFor(done, 750);
    }

    public static void waitFor(BooleanSupplier done, int tries) {
        // Each try first idles the main looper so posted results land, then sleeps so worker
        // threads can progress; the condition is checked before each try and once more for the
        // final assertion.
        for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure, because waitFor declares no checked
                // exception and is called from lambdas and helpers that declare none either.
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    public static JSONObject local(int id) throws Exception {
        // For an unknown id getJsonLocalGame answers an empty string, which this JSONObject
        // constructor rejects with a JSONException, so callers use it only for known games.
        return new JSONObject(JniInterface.getJsonLocalGame(id));
    }

    public static String alias(int id) throws Exception {
        // The alias from the local record is what download() and the tests pass as doDownload's
        // second argument.
        return local(id).getString("alias");
    }

    static void assertIds(String json, int... expected) throws Exception {
        // Collects each element's id in order and compares whole arrays, so order and count must
        // both match, e.g. 103, 101, 106, 102 for the rank list.
        JSONArray array = new JSONArray(json);
        int[] ids = new int[array.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = array.getJSONObject(i).getInt("id");
        }
        assertArrayEquals(expected, ids);
    }

    static AlertDialog dialog(String message) {
        // Idles first so a dialog posted to the main looper is shown; getLatestAlertDialog returns
        // the most recently created dialog, which must be showing and carry exactly the expected
        // message.
        ShadowLooper.idleMainLooper();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d != null && d.isShowing());
        assertEquals(message, shadowOf(d).getMessage().toString());
        return d;
    }

    static void click(AlertDialog d, int button) {
        // performClick runs the button's listener, and idling afterwards lets anything it posts
        // run before the test checks the result.
        d.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Downloads the game and waits until it has left the download queue. */
    public static String download(int id, String pkg) throws Exception {
        JniInterface.doDownload(id, alias(id));
        return downloaded(pkg);
    }

    public static String downloaded(String pkg) {
        // Done only when the package's APK path is non-empty and the count of new downloads is
        // zero, so a finished file does not end the wait while the queue is still busy.
        waitFor(() -> !JniInterface.checkApkFromServer(pkg).isEmpty() && JniInterface.isDownloadingNew() == 0);
        return JniInterface.checkApkFromServer(pkg);
    }

    public static byte[] storeFile(String name) throws Exception {
        // Reads the stub server's copy of a store file, for byte-for-byte comparison with what the
        // hall downloaded.
        return Files.readAllBytes(new File(StubServer.DATA, "files/" + name).toPath());
    }

    @Test
    public void catalogueFromStore() throws Exception {
        a = startHall();
        // Main menu: the recommended games in the store's order.
        assertIds(JniInterface.getJsonRecommend(), 101, 102, 104);
        JSONObject sky = new JSONArray(JniInterface.getJsonRecommend()).getJSONObject(0);
        assertEquals("Sky Racer", sky.getString("title"));
        assertEquals("0.29M", sky.getString("apksize"));
        assertEquals(1, sky.getInt("isgoogleok"));
        // 102 needs Google Play services, which this box lacks.
        assertEquals(0, new JSONArray(JniInterface.getJsonRecommend()).getJSONObject(1).getInt("isgoogleok"));

        // Categories arrive separately from the recommendations, so they are waited for; an
        // unknown category id such as 9 gives an empty name.
        waitFor(() -> JniInterface.getJsonCateInfo().contains("\"id\":4"));
        assertEquals(4, new JSONArray(JniInterface.getJsonCateInfo()).length());
        assertEquals("赛车", JniInterface.getCateNameById(2));
        assertEquals("", JniInterface.getCateNameById(9));

        JSONObject detail = new JSONObject(JniInterface.getJsonGameDetail(101));
        assertEquals("Race through the clouds by tilting the controller.", detail.getString("desc"));
        assertTrue(detail.getJSONArray("pics").getString(0).endsWith("/files/big_101.png"));
        assertEquals("", JniInterface.getJsonGameDetail(101)); // unchanged since the last answer
        // Clearing the detail CRC makes the next call answer in full again, here for the same id
        // that just answered empty.
        JniInterface.resetGameDetailCRC32();
        assertEquals(101, new JSONObject(JniInterface.getJsonGameDetail(101)).getInt("id"));

        // The loading picture is the first recommended game's big picture, once downloaded.
        waitFor(() -> !JniInterface.getLoadingPath().isEmpty());
        assertTrue(JniInterface.getLoadingPath().endsWith("/big_101.png"));
        // The path must name an existing file on disk, not merely a name derived from the
        // picture's address.
        assertTrue(new File(JniInterface.getLoadingPath()).isFile());

        // Rank list: all categories by downloads, page 1 of 4; fetched by the 5-second loop.
        JniInterface.sendDownloadRankInfo(0, 0, 0, 1, 4);
        // The rank list reads as an empty JSON array until the loop's answer lands; the rank field
        // counts from 1, so the fourth entry has rank 4.
        waitFor(() -> !JniInterface.getJsonRankInfo(0, 0).equals("[]"));
        assertIds(JniInterface.getJsonRankInfo(0, 0), 103, 101, 106, 102);
        assertEquals(4, new JSONArray(JniInterface.getJsonRankInfo(0, 0)).getJSONObject(3).getInt("rank"));
        // Clearing the cache drops the stored answer, so the getter returns an empty list until
        // the next fetch.
        JniInterface.clearRankCache();
        assertEquals("[]", JniInterface.getJsonRankInfo(0, 0));
    }

    @Test
    public void downloadToChosenStorageWithPauseAndContinue() throws Exception {
        // A mounted external storage adds a second entry, giving the storage list the two storages
        // checked below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        a = startHall();
        JSONObject storage = new JSONObject(JniInterface.getJsonStorageInfo());
        assertEquals(2, storage.getJSONArray("storages").length());
        assertEquals(0, storage.getInt("selected"));
        // The storage info answers empty when unchanged, like the other CRC-guarded getters;
        // setDefaultStorage changes the selection, so it reports in full again.
        assertEquals("", JniInterface.getJsonStorageInfo());
        JniInterface.setDefaultStorage(1);
        storage = new JSONObject(JniInterface.getJsonStorageInfo());
        assertEquals(1, storage.getInt("selected"));
        String chosen = storage.getJSONArray("storages").getJSONObject(1).getString("path");

        // The APK is saved in the chosen storage's TormerenGames folder under the package name and
        // must match the store file byte for byte; status 4 is what a completed download shows in
        // these tests.
        String path = download(101, SKY);
        assertEquals(new File(chosen, "TormerenGames/" + SKY + ".apk").getAbsolutePath(), path);
        assertTrue(java.util.Arrays.equals(storeFile("skyracer.apk"), Files.readAllBytes(new File(path).toPath())));
        assertEquals(4, local(101).getInt("status"));

        // Paused while waiting in the queue, then continued.
        JniInterface.doDownload(104, alias(104));
        // Stopping 104 before its download runs leaves status 3; the local game list then puts 104
        // before 101 and, asked again unchanged, answers empty.
        JniInterface.doStop(104);
        assertEquals(3, local(104).getInt("status"));
        assertIds(JniInterface.getJsonLocalGameList(), 104, 101);
        assertEquals("", JniInterface.getJsonLocalGameList());
        // Continuing puts 104 back into the download flow; once it is done, both games show status
        // 4 and the changed list answers in full.
        JniInterface.doContinue(104);
        downloaded(BUBBLE);
        assertEquals(4, local(104).getInt("status"));
        JSONArray list = new JSONArray(JniInterface.getJsonLocalGameList());
        assertEquals(2, list.length());
        assertEquals(4, list.getJSONObject(0).getInt("status"));
        assertEquals(4, list.getJSONObject(1).getInt("status"));
    }

    /**
     * Wraps the checked IOException in an AssertionError so the helper can be called inside
     * waitFor's lambda.
     */
    static Set<PosixFilePermission> permissions(String path) {
        try {
            return Files.getPosixFilePermissions(Paths.get(path));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    void installed(String pkg) {
        // Registers the package and a launcher activity for it with the shadow package manager,
        // then broadcasts PACKAGE_ADDED. The hall's receiver thus sees the install, and start
        // intents can resolve to that activity.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(a.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(main, launcher);
        // The data URI uses the package: scheme, which carries the installed package's name to the
        // receiver.
        a.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void installStartUninstallAndDeleteGames() throws Exception {
        a = startHall();
        String sky = download(101, SKY);
        String bubble = download(104, BUBBLE);
        // Both downloaded APKs are listed as installable, with Sky Racer first.
        JSONArray apks = new JSONArray(JniInterface.getJsonInstallApkInfo());
        assertEquals(2, apks.length());
        assertEquals(SKY, apks.getJSONObject(0).getString("package"));

        // Delete an APK: the "yes" answer is the dialog's negative button.
        JniInterface.doDelete(BUBBLE);
        click(dialog(a.getString(R.string.str_confirm_delete_apk, "Bubble Pop")), AlertDialog.BUTTON_NEGATIVE);
        // The file is not necessarily gone the moment the button is clicked, so the test waits for
        // it; the game's status then returns to 0.
        waitFor(() -> !new File(bubble).exists());
        assertEquals(0, local(104).getInt("status"));

        // Install the downloaded APK: the system installer is asked to open it.
        Files.setPosixFilePermissions(Paths.get(sky), PosixFilePermissions.fromString("rw-------"));
        // Permissions were narrowed to owner-only just before, so a change seen afterwards can
        // only come from doInstall.
        JniInterface.doInstall(101);
        ShadowLooper.idleMainLooper();
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(new File(sky)), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer's process may read the APK; no other app may write it.
        waitFor(() -> !PosixFilePermissions.toString(permissions(sky)).equals("rw-------"));
        // rw-r--r-- lets every user read the file and only its owner write it.
        assertEquals("rw-r--r--", PosixFilePermissions.toString(permissions(sky)));

        // The system reports the package added: the APK goes, the game is among "my games".
        installed(SKY);
        // After the install report, the APK file is deleted, status becomes 5, and the game moves
        // from the installable list to my games and the uninstallable list, carrying its id.
        assertFalse(new File(sky).exists());
        assertIds(JniInterface.getJsonMyGame(), 101);
        assertEquals(5, local(101).getInt("status"));
        assertEquals("[]", JniInterface.getJsonInstallApkInfo());
        JSONObject app = new JSONArray(JniInterface.getJsonUninstallApkInfo()).getJSONObject(0);
        assertEquals(SKY, app.getString("package"));
        assertEquals(101, app.getInt("id"));

        // Start by game id and by package name.
        JniInterface.postStartApp(101);
        ShadowLooper.idleMainLooper();
        // The started intent's component comes from the launcher ResolveInfo registered in
        // installed(), for both the id and the package-name paths.
        assertEquals(SKY, shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
        JniInterface.startApp(SKY);
        ShadowLooper.idleMainLooper();
        assertEquals(SKY, shadowOf(a).getNextStartedActivity().getComponent().getPackageName());

        // Uninstall asks first, then opens the system's uninstaller.
        JniInterface.doUninstall(SKY);
        // As with delete, confirming is the dialog's negative button, and the uninstall intent
        // carries a package: URI for the game.
        click(dialog(a.getString(R.string.str_confirm_uninstall, "Sky Racer")), AlertDialog.BUTTON_NEGATIVE);
        Intent delete = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + SKY, delete.getDataString());
        // The test reports the removal itself: it drops the package and broadcasts
        // PACKAGE_REMOVED, after which both lists are empty and status is back to 0.
        shadowOf(a.getPackageManager()).removePackage(SKY);
        a.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + SKY)));
        ShadowLooper.idleMainLooper();
        assertEquals("[]", JniInterface.getJsonMyGame());
        assertEquals("[]", JniInterface.getJsonUninstallApkInfo());
        assertEquals(0, local(101).getInt("status"));
    }

    @Test
    public void downloadAndInstallChecksComeInOrder() throws Exception {
        ShadowBuild.setSupported64BitAbis(new String[0]); // a 32-bit box, where the engine check runs
        // A second storage with no free space (procfs reports none); the files folder is chosen first.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/proc"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        a = startHall();
        // With this setup, index 1 is the files folder, so the downloads below have room; index 0
        // is the /proc storage used at the end.
        JniInterface.setDefaultStorage(1);
        // 103 needs a newer Android: the version check; "no" stops, "yes" downloads.
        JniInterface.getJsonGameDetail(103); // the detail page, where the download button is
        JniInterface.doDownload(103, alias(103));
        String version = a.getString(R.string.str_check_version);
        // On the version dialog the positive button declines, leaving status 0, and the negative
        // button goes ahead with the download.
        click(dialog(version), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, local(103).getInt("status"));
        JniInterface.doDownload(103, alias(103));
        click(dialog(version), AlertDialog.BUTTON_NEGATIVE);
        downloaded("com.tormeren.demo.tennis");
        // Installing it asks again (install check 5), then opens the installer.
        JniInterface.doInstall(103);
        click(dialog(version), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());

        // 102 needs Google services and the engine: Google first, then the engine.
        JniInterface.doDownload(102, alias(102));
        click(dialog(a.getString(R.string.str_check_google)), AlertDialog.BUTTON_NEGATIVE);
        // The engine dialog appears only after the Google one is answered; its negative button is
        // the download-without-install choice, and pressing it starts the download, so status
        // rises above 0.
        AlertDialog engine = dialog(a.getString(R.string.str_check_engine));
        assertEquals(a.getString(R.string.str_btn_download_not_install),
                engine.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        click(engine, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(local(102).getInt("status") > 0);
        JniInterface.doInstall(102);
        // This dialog is only checked, not answered, so the install of 102 does not go ahead here.
        dialog(a.getString(R.string.str_check_google)); // install check 4

        // After the checks, an empty download address is refused, then a full storage.
        JniInterface.confirmDownload(101, "", 3);
        dialog(a.getString(R.string.str_download_url_null));
        // Back on storage 0, the /proc folder with no free space, the download is refused with a
        // message naming that path, and status stays 0.
        JniInterface.setDefaultStorage(0);
        JniInterface.doDownload(101, alias(101));
        dialog(a.getString(R.string.str_download_hint3, "/proc"));
        assertEquals(0, local(101).getInt("status"));
    }

    @Test
    public void unknownGameIdIsRefusedQuietly() throws Exception {
        a = startHall();
        assertEquals("", JniInterface.getJsonGameDetail(999)); // the store answers err 1
        assertEquals("", JniInterface.getJsonLocalGame(999));
        // Every action on id 999 must leave no trace: no started activity, no new download
        // counted, and nothing added to the local game list.
        JniInterface.doDownload(999, StubServer.base() + "/files/skyracer.apk");
        JniInterface.doInstall(999);
        JniInterface.postStartApp(999);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(0, RuntimeState.downloadingNew);
        assertEquals("[]", JniInterface.getJsonLocalGameList());
    }
}
