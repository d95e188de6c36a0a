/*
 * Store-and-device manager behind the hall's engine calls. The constructor lays out the private
 * folders; checkStorageAndLoad must then run once to restore the stored catalogue and download
 * queue and to start three daemon worker threads (PeriodicUpdateTask, PendingTaskRunner,
 * RefreshTask) that act on the state fields below. Store JSON is kept per game id in knownGames,
 * and each game answer is rebuilt from it together with live local facts (install state, APK path,
 * download progress) through gameJson. Shared maps and lists are guarded by synchronizing on
 * themselves, and flags that other threads read are volatile.
 */
package com.tormeren.app.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.app.runtime.RuntimeState;
import com.game.motionelf.R;
import com.tormeren.app.activity.TormerenAppActivity;
import com.tormeren.app.download.DownloadState;
import com.tormeren.app.jni.JniInterface;
import com.tormeren.app.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * The game hall's manager: fetches the catalogue from the game store, keeps the download queue
 * (Downloader + the DownloadChecker store), scans storages, downloaded APKs and installed apps,
 * installs, uninstalls, deletes and starts games, and answers the engine's getJson* calls.
 *
 * Each list getter remembers the CRC32 of its last answer (the static *Crc fields, reset by
 * JniInterface.reset*CRC32) and answers "" while its JSON is unchanged.
 */
public class AppManager {
    /** Name of the games folder on every storage. */
    static final String GAME_DIR = "TormerenGames";

    /**
     * Wall-clock milliseconds of the last download-queue change; startDownload, stopDownload,
     * continueDownload, dropDownload and deleteGameFile set it.
     */
    public static long lastDownloadTime = 0;
    public static long lastScanTime = 0;
    /**
     * Each CRC field starts at 0, so the first answer of its getter is sent unless that answer's
     * CRC happens to be 0.
     */
    public static long gameDetailCrc = 0;
    public static long gameListCrc = 0;
    public static long installApkCrc = 0;
    public static long storageCrc = 0;
    public static long uninstallApkCrc = 0;

    /**
     * The same object as activity, held as a plain Context for package-manager, preference and
     * file calls.
     */
    public final Context context;
    final TormerenAppActivity activity;
    /**
     * Taken from the activity's downloadHandler, which therefore must exist before this manager is
     * built; the DownloadChecker shares it.
     */
    final Handler handler;
    public final DownloadChecker checker;
    final ManagerListener listener;
    final UserInfo userInfo = new UserInfo();
    public String currentVersion = "";
    /**
     * Only fetchLatestVersion assigns it, and it replaces the whole object rather than editing
     * fields in place, so readers see one consistent answer.
     */
    VersionInfo latestVersion = new VersionInfo();

    /** Network available, as last seen by PeriodicUpdateTask. */
    volatile boolean networkAvailable = false;
    /** Main menu: 0 not fetched, 1 fetch failed, 2 fetched (pictures pending), 3 pictures done. */
    volatile int mainMenuState = 0;
    /** Categories: 0 not fetched, 1 fetched. */
    volatile int categoryStatus = 0;
    /** A rank page is requested (loading) and not yet fetched (loadState 0) or fetched (1). */
    volatile boolean loading = false;
    /**
     * Set to 1 by downloadGameList only if the request it fetched is still the current one.
     */
    volatile int loadState = 0;
    /**
     * The pending rank request as {cateId, rankType, orderType, pageNum, pageSize}; the default
     * asks for page 1 of 20 in category 0. A new array is made for each request, so
     * downloadGameList can tell by identity whether a newer request replaced the one it fetched.
     */
    private int[] rankRequest = new int[] {0, 0, 0, 1, 20};

    /** Recommended games of the main menu, in the store's order. */
    volatile List<GameEntity> games = new ArrayList<GameEntity>();
    /**
     * Every game seen from the store or from the stored catalogue, keyed by id in first-seen
     * order. A later record for the same id replaces the JSON but keeps the entry's position.
     */
    private final Map<Integer, JSONObject> knownGames = new LinkedHashMap<Integer, JSONObject>();
    /**
     * Detail replies cached per game id; reset does not clear this cache.
     */
    private final Map<Integer, JSONObject> details = new HashMap<Integer, JSONObject>();
    /**
     * Rank lists keyed "cateId_rankType", each holding the pages fetched so far, joined in order.
     */
    private final Map<String, JSONArray> rankLists = new HashMap<String, JSONArray>();
    /**
     * Replaced as a whole by fetchCategories; volatile so that readers on other threads see the
     * new array.
     */
    private volatile JSONArray categories = new JSONArray();

    /**
     * Queued downloads keyed by package name in queue order. RuntimeState.downloadingNew is set to
     * the map's size after each put or remove made here.
     */
    final Map<String, GameDownload> downloads = new LinkedHashMap<String, GameDownload>();
    /**
     * When a cancelled download is this one, cancelDownload only calls cancel and leaves its data
     * and queue entry in place.
     */
    volatile GameDownload activeDownload = null;

    /**
     * External storage when it is mounted, then the app's files folder, which is always added;
     * after any scanStorages the list therefore holds at least one entry.
     */
    private final List<File> storages = new ArrayList<File>();
    /**
     * Index into storages. It is persisted under DEFAULT_STORAGE, and readers fall back to 0
     * whenever it is out of range.
     */
    private int selectedStorage = 0;
    /**
     * Package name to downloaded APK path; when several storages hold the same package, the first
     * storage wins.
     */
    private final Map<String, String> apkFiles = new LinkedHashMap<String, String>();
    /**
     * scanInstalledApps replaces this list as a whole and never changes it in place, so readers
     * can iterate a snapshot.
     */
    private List<PackageInfo> installedApps = new ArrayList<PackageInfo>();

    public AppManager(TormerenAppActivity activity) {
        this.activity = activity;
        this.context = activity;
        // The handler comes from the activity, so downloadHandler must be created before the
        // manager.
        this.handler = activity.downloadHandler;
        this.listener = new ManagerListener(activity);
        // All hall folders sit under files/hall/, except the cache folder. Each path ends in "/"
        // so that callers can append file names directly.
        String root = activity.getFilesDir().getAbsolutePath() + "/hall/";
        AppConfig.basePath = root + "bigpic/";
        AppConfig.picDir = root + "pic/";
        AppConfig.picTempDir = root + "pictemp/";
        AppConfig.apkDir = root + "apk/";
        AppConfig.apkTempDir = root + "apktemp/";
        AppConfig.tempFilePath = root + "temp/";
        AppConfig.cacheFilePath = activity.getCacheDir().getAbsolutePath() + "/hall/";
        for (String dir : new String[] {AppConfig.basePath, AppConfig.picDir, AppConfig.picTempDir,
                AppConfig.apkDir, AppConfig.apkTempDir, AppConfig.tempFilePath, AppConfig.cacheFilePath}) {
            // The result of mkdirs is ignored; a folder that already exists is fine.
            new File(dir).mkdirs();
        }
        userInfo.init(activity);
        currentVersion = FileUtils.getVersionName(activity);
        checker = new DownloadChecker(activity, handler);
    }

    // ---- start ----------------------------------------------------------------------------

    /** Scans storages, APKs and apps, restores the download queue and starts the worker threads. */
    public void checkStorageAndLoad() {
        scanStorages();
        if (storages.isEmpty()) {
            JniInterface.showSDCardErrorDialog();
        }
        // The saved index may point at a storage that is gone, for example 1 when external storage
        // is now unmounted and only one entry is left, hence the reset to 0.
        selectedStorage = prefs().getInt("DEFAULT_STORAGE", 0);
        if (selectedStorage >= storages.size()) {
            selectedStorage = 0;
        }
        // The stored catalogue is loaded first and not stored again (false), so that the downloads
        // restored below can be matched to their game JSON.
        for (String json : checker.loadGameInfos()) {
            try {
                recordGame(new JSONObject(json), false);
            } catch (JSONException e) {
                Log.e("AppManager.load", e.toString());
            }
        }
        // Each row is {package, gameId, alias, saveDir, paused}, where "1" in the last field means
        // paused, as written by saveGame.
        for (String[] row : checker.loadGames()) {
            GameDownload d = new GameDownload(this, Integer.parseInt(row[1]), row[0], row[2], row[3]);
            // A finished APK already in saveDir means the download completed, so its stale record
            // is removed and it is not queued.
            if (new File(row[3], row[0] + ".apk").exists()) {
                checker.removeGame(row[0]);
                continue;
            }
            if (row[4].equals("1")) {
                // Rows saved as paused are restored paused, so a user's pause survives a restart;
                // the other rows stay ready to run.
                d.downloader.pause();
            }
            synchronized (downloads) {
                downloads.put(row[0], d);
                RuntimeState.downloadingNew = downloads.size();
            }
        }
        // The file and app scans run after the queue is restored, and the network check comes
        // after them.
        scanApkFiles();
        scanInstalledApps();
        AppConfig.googleFlag = AppUtils.isPlayStoreAvailable(context);
        networkAvailable = AppUtils.isNetworkAvailable(context);
        if (!networkAvailable) {
            JniInterface.showNetworkErrorDialog();
        }
        // The worker threads start last, once storages, queue, APKs and apps are all loaded.
        startThread(new PeriodicUpdateTask(this));
        startThread(new PendingTaskRunner(this));
        startThread(new RefreshTask(this));
    }

    /**
     * Daemon threads, so none of them keeps the process alive on its own.
     */
    private static void startThread(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    /** Fetches the main menu and the categories again (PeriodicUpdateTask does the work). */
    public void startGameInfoFetch() {
        // Putting both states back to 0 marks them as not fetched, and the network flag is
        // refreshed at the same moment.
        mainMenuState = 0;
        categoryStatus = 0;
        networkAvailable = AppUtils.isNetworkAvailable(context);
    }

    public void openWirelessSettings() {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no activity handles this settings action, startActivity throws; the error is logged
        // here and does not reach the caller.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("AppManager.openWirelessSettings", e.toString());
        }
    }

    /** A hall start with a "PackageName" extra opens that game's page (getLaunchGameId). */
    public void checkLaunchByPackage() {
        // An unknown package gives -1, which leaves launchGameId unchanged.
        int id = getGameId(AppConfig.launchPackage);
        if (id >= 0) {
            AppConfig.launchGameId = id;
        }
    }

    public boolean is64Bit() {
        // True when the platform lists at least one 64-bit ABI.
        return Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    // ---- store ----------------------------------------------------------------------------

    /** Posts UserInfo once; true when the store has it. */
    boolean postUserInfo() {
        // State 1 means the store has already accepted the info, so posting stops after the first
        // success.
        if (userInfo.getState() == 1) {
            return true;
        }
        try {
            Object result = GameApi.request("post_userinfo", new JSONObject(userInfo.toJson()));
            if (result instanceof JSONObject) {
                // A reply that is not an object leaves the state as it was, so the next call posts
                // again.
                userInfo.setState(((JSONObject) result).optInt("state", 0));
            }
        } catch (JSONException e) {
            Log.e("AppManager.postUserInfo", e.toString());
        }
        return userInfo.getState() == 1;
    }

    /**
     * A fresh object on each call, because callers add their request fields to it. User JSON that
     * fails to parse gives an empty request body.
     */
    private JSONObject userData() {
        try {
            return new JSONObject(userInfo.toJson());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** Main menu: the recommended games; also checks the hall's latest version. */
    void fetchMainMenu() {
        Object result = GameApi.request("get_recommend", userData());
        // Anything other than an array marks the fetch as failed (state 1) and keeps the previous
        // game list.
        if (!(result instanceof JSONArray)) {
            mainMenuState = 1;
            return;
        }
        JSONArray array = (JSONArray) result;
        List<GameEntity> list = new ArrayList<GameEntity>();
        for (int i = 0; i < array.length(); i++) {
            // recordGame also stores each game so that the catalogue survives restarts; entries
            // that do not parse are dropped.
            GameEntity entity = recordGame(array.optJSONObject(i), true);
            if (entity != null) {
                list.add(entity);
            }
        }
        // The list is built aside and swapped in with one assignment, so readers on other threads
        // never see a half-filled list.
        games = list;
        mainMenuState = 2;
        RuntimeState.mainMenuContinue = true;
        // Runs on the same thread right after a successful menu fetch, so the version check
        // happens once per successful menu fetch.
        fetchLatestVersion();
    }

    /** Downloads the icons and big pictures of the main menu. */
    void downloadMainMenuPics() {
        // Runs inline rather than on a new thread, so state 3 below is set only after the icons
        // are done as well.
        new PicDownloadTask(this).run();
        for (GameEntity g : games) {
            // Only recommended games get their big picture here, and a picture already on disk is
            // not downloaded again.
            if (g.recommended && !JniInterface.isFileExists(g.localPath)) {
                FileUtils.downloadFile(g.bigPicUrl, AppConfig.picTempDir, AppConfig.basePath, FileUtils.getFileName(g.bigPicUrl));
            }
        }
        mainMenuState = 3;
    }

    void fetchCategories() {
        Object result = GameApi.request("get_categories", userData());
        // On failure, the previous categories and status are kept.
        if (result instanceof JSONArray) {
            categories = (JSONArray) result;
            categoryStatus = 1;
        }
    }

    /** Remembers a rank page request; PeriodicUpdateTask fetches it through downloadGameList. */
    public void loadGameListAsync(int cateId, int rankType, int orderType, int pageNum, int pageSize) {
        // A new array each time lets a fetch that is still running for an older request notice
        // that it was replaced.
        rankRequest = new int[] {cateId, rankType, orderType, pageNum, pageSize};
        loadState = 0;
        loading = true;
    }

    void downloadGameList() {
        // Read once into a local, so all fields come from one request even if a newer one arrives
        // during the fetch.
        int[] r = rankRequest;
        JSONObject data = userData();
        try {
            data.put("cateid", r[0]).put("ranktype", r[1]).put("ordertype", r[2]).put("pagenum", r[3]).put("pagesize", r[4]);
        } catch (JSONException e) {
            return;
        }
        Object result = GameApi.request("get_rank", data);
        if (!(result instanceof JSONObject)) {
            return;
        }
        JSONArray page = ((JSONObject) result).optJSONArray("games");
        // Pages accumulate per category and rank type: cateId 3 with rankType 1 uses the key
        // "3_1". The order type is not part of the key.
        String key = r[0] + "_" + r[1];
        synchronized (rankLists) {
            JSONArray list = rankLists.get(key);
            // Page 1 or lower, or a key with no list yet, starts a fresh list; later pages append
            // to the existing one.
            if (list == null || r[3] <= 1) {
                list = new JSONArray();
                rankLists.put(key, list);
            }
            for (int i = 0; page != null && i < page.length(); i++) {
                JSONObject g = page.optJSONObject(i);
                // Only entries that parse as games are listed, and each of them is also stored for
                // later runs.
                if (recordGame(g, true) != null) {
                    list.put(g);
                }
            }
        }
        // Identity check: if loadGameListAsync replaced the request while this fetch ran, the
        // flags stay set for the newer request.
        if (rankRequest == r) {
            loadState = 1;
            loading = false;
        }
    }

    public void clearRankLists() {
        synchronized (rankLists) {
            rankLists.clear();
        }
    }

    void fetchLatestVersion() {
        JSONObject data = userData();
        try {
            data.put("package", context.getPackageName());
        } catch (JSONException e) {
            return;
        }
        Object result = GameApi.request("get_version", data);
        if (!(result instanceof JSONObject)) {
            return;
        }
        JSONObject v = (JSONObject) result;
        VersionInfo info = new VersionInfo();
        info.versionName = v.optString("name");
        info.versionCode = v.optInt("code");
        info.downloadUrl = v.optString("url");
        info.description = v.optString("desc");
        latestVersion = info;
        // When the store offers a newer version, ApkInstallTask is started on its own daemon
        // thread.
        if (hasUpdate()) {
            startThread(new ApkInstallTask(this));
        }
    }

    private boolean hasUpdate() {
        int code = 0;
        try {
            // If the lookup fails, code stays 0, so any offered version with a code above 0 counts
            // as newer.
            code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        // For example, installed code 12 with store code 13 and a URL gives true; with an empty
        // URL it never counts as an update.
        return !latestVersion.downloadUrl.equals("") && latestVersion.versionCode > code;
    }

    /** Parses a store game, remembers it (and stores it for later runs); null if it is not a game. */
    private GameEntity recordGame(JSONObject json, boolean store) {
        if (json == null) {
            return null;
        }
        try {
            GameEntity entity = toEntity(json);
            // Replaces any earlier JSON for the same id, so the newest store data wins.
            synchronized (knownGames) {
                knownGames.put(entity.gameId, json);
            }
            if (store) {
                // With store true, the game is saved for the next run's checkStorageAndLoad.
                checker.saveGameInfo(entity.gameId, json.optString("package"), json.toString());
            }
            return entity;
        } catch (JSONException e) {
            Log.e("AppManager.recordGame", e.toString());
            return null;
        }
    }

    private GameEntity toEntity(JSONObject json) throws JSONException {
        GameEntity entity = new GameEntity(json.toString());
        entity.iconUrl = json.optString("icon");
        entity.recommended = json.optInt("recommend") > 0;
        entity.picVersion = json.optInt("picver");
        entity.rank = json.optInt("rank");
        entity.description = json.optString("desc");
        // The flags are inverted: googleOk and versionOk are 1 when the matching check returned 0,
        // that is, when the check passes.
        entity.googleOk = getGoogleCheck(json) > 0 ? 0 : 1;
        entity.versionOk = getVersionCheck(json) > 0 ? 0 : 1;
        // Install state is read live from the package manager each time an entity is built.
        entity.installed = AppUtils.hasPackage(context, json.optString("package"));
        return entity;
    }

    private JSONObject game(int gameId) {
        synchronized (knownGames) {
            return knownGames.get(gameId);
        }
    }

    private JSONObject gameByPackage(String packageName) {
        synchronized (knownGames) {
            // Linear scan in first-seen order; when two ids share a package, the earliest-recorded
            // one is returned.
            for (JSONObject g : knownGames.values()) {
                if (g.optString("package").equals(packageName)) {
                    return g;
                }
            }
        }
        return null;
    }

    // ---- game facts -----------------------------------------------------------------------

    public int getGameId(String packageName) {
        JSONObject g = gameByPackage(packageName);
        return g == null ? -1 : g.optInt("id", -1);
    }

    /** The game's download address, "" for an unknown package. */
    public String getGameAlias(String packageName) {
        JSONObject g = gameByPackage(packageName);
        return g == null ? "" : g.optString("apkurl");
    }

    /** The game's name for analytics; the key itself when the game is unknown. */
    public String getGameLabel(String packageName) {
        JSONObject g = gameByPackage(packageName);
        // String.valueOf turns a null package into the text "null" instead of failing.
        return g == null ? String.valueOf(packageName) : g.optString("title");
    }

    public String getCategoryName(int id) {
        // The volatile field is read once, so a concurrent replacement cannot mix two arrays in
        // the middle of the loop.
        JSONArray cates = categories;
        for (int i = 0; i < cates.length(); i++) {
            JSONObject c = cates.optJSONObject(i);
            if (c != null && c.optInt("id") == id) {
                return c.optString("name");
            }
        }
        return "";
    }

    /** 1 when the game needs a newer Android than this box (version check), else 0. */
    public int getVersionCheck(int gameId) {
        return getVersionCheck(game(gameId));
    }

    private int getVersionCheck(JSONObject g) {
        // For example, minsdk 21 on an SDK 19 box gives 1; a missing minsdk reads as 0 and passes,
        // and an unknown game gives 0.
        return g != null && g.optInt("minsdk") > Build.VERSION.SDK_INT ? 1 : 0;
    }

    /** 1 when the game needs Google Play services and the box lacks them, else 0. */
    public int getGoogleCheck(int gameId) {
        return getGoogleCheck(game(gameId));
    }

    private int getGoogleCheck(JSONObject g) {
        // Gives 1 only when google is 1 and no Play Store is present; an unknown game gives 0.
        return g != null && g.optInt("google") == 1 && !AppUtils.isPlayStoreAvailable(context) ? 1 : 0;
    }

    /** True when the game needs the game engine. */
    public boolean needsEngineById(int gameId) {
        JSONObject g = game(gameId);
        return g != null && g.optInt("engine") == 1;
    }

    public boolean needsEngine(String packageName) {
        JSONObject g = gameByPackage(packageName);
        return g != null && g.optInt("engine") == 1;
    }

    /** The selected storage has room for the game's APK. */
    public boolean hasEnoughSpace(int gameId) {
        JSONObject g = game(gameId);
        double mb = 0;
        if (g != null) {
            try {
                // The size is given in megabytes as a string: "150.5" needs more than 157,810,688
                // bytes free. A size that is missing or does not parse counts as 0, so any free
                // byte passes.
                mb = Double.parseDouble(g.optString("apk_other_size", "0"));
            } catch (NumberFormatException e) {
                mb = 0;
            }
        }
        File storage = getSelectedStorage();
        // No storage at all means no room.
        return storage != null && storage.getUsableSpace() > (long) (mb * 1024 * 1024);
    }

    // ---- downloads ------------------------------------------------------------------------

    /** Queues the game's download from alias into the selected storage. */
    public void startDownload(int gameId, String alias) {
        JSONObject g = game(gameId);
        File storage = getSelectedStorage();
        // For an unknown game or with no storage, nothing is queued.
        if (g == null || storage == null) {
            return;
        }
        String packageName = g.optString("package");
        GameDownload d;
        synchronized (downloads) {
            d = downloads.get(packageName);
        }
        // A package that is already queued is resumed instead of being queued twice.
        if (d != null) {
            continueDownload(gameId);
            return;
        }
        // Downloads go to STORAGE/TormerenGames, with the tempapk folder created below it.
        String saveDir = storage.getAbsolutePath() + "/" + GAME_DIR;
        new File(saveDir, "tempapk").mkdirs();
        d = new GameDownload(this, gameId, packageName, alias, saveDir);
        synchronized (downloads) {
            downloads.put(packageName, d);
            RuntimeState.downloadingNew = downloads.size();
        }
        // Stored as not paused, so a restart restores it as running.
        checker.saveGame(packageName, gameId, alias, saveDir, false);
        lastDownloadTime = System.currentTimeMillis();
        // Each start gets its own daemon thread.
        startThread(new DownloadTask(this, gameId));
    }

    /** The next queued download that is not paused, or null. */
    GameDownload getDownloadingTask() {
        synchronized (downloads) {
            for (GameDownload d : downloads.values()) {
                // Queue order decides: the earliest-queued entry whose downloader reports
                // isDownloading is returned.
                if (d.downloader.isDownloading()) {
                    return d;
                }
            }
        }
        return null;
    }

    public void stopDownload(int gameId) {
        GameDownload d = findDownload(gameId);
        if (d != null) {
            d.downloader.pause();
            // Stored as paused, so the pause survives a restart.
            checker.saveGame(d.packageName, d.gameId, d.alias, d.saveDir, true);
            lastDownloadTime = System.currentTimeMillis();
        }
    }

    /** Resumes a paused (or failed) download, from where its stored record ends. */
    public void continueDownload(int gameId) {
        GameDownload d = findDownload(gameId);
        // When the game is not queued, a fresh download starts from the game's store URL instead.
        if (d == null) {
            JSONObject g = game(gameId);
            if (g != null) {
                startDownload(gameId, g.optString("apkurl"));
            }
            return;
        }
        // A download that is already running is left alone, so repeated calls start no extra
        // thread.
        if (!d.downloader.isDownloading()) {
            d.downloader.resume();
            checker.saveGame(d.packageName, d.gameId, d.alias, d.saveDir, false);
            lastDownloadTime = System.currentTimeMillis();
            startThread(new RetryDownloadTask(this, gameId));
        }
    }

    public void confirmCancelDownload(int gameId) {
        GameDownload d = findDownload(gameId);
        if (d != null) {
            cancelDownload(d.packageName);
        }
    }

    /** Cancels the download keyed url (a package name): stops it and drops its data. */
    public void cancelDownload(String url) {
        GameDownload d;
        synchronized (downloads) {
            d = downloads.get(url);
        }
        if (d == null) {
            return;
        }
        d.downloader.cancel();
        // Only a download that is not the active one has its data deleted and is dropped from the
        // queue here.
        if (activeDownload != d) {
            d.downloader.deleteDownload();
            dropDownload(d);
        }
    }

    /**
     * Removes the entry from memory and from the store and updates the change time; the downloaded
     * file itself is not touched.
     */
    void dropDownload(GameDownload d) {
        synchronized (downloads) {
            downloads.remove(d.packageName);
            RuntimeState.downloadingNew = downloads.size();
        }
        checker.removeGame(d.packageName);
        lastDownloadTime = System.currentTimeMillis();
    }

    /** Main thread, after the Downloader's message 1: the APK is in place. */
    public void onDownloadDone(String url) {
        GameDownload d;
        synchronized (downloads) {
            d = downloads.get(url);
        }
        if (d != null) {
            dropDownload(d);
        }
        // Flags a rescan and refreshes apkFiles now, so the new APK reports status 4 at once.
        AppConfig.rescanPending = true;
        scanApkFiles();
    }

    private GameDownload findDownload(int gameId) {
        synchronized (downloads) {
            for (GameDownload d : downloads.values()) {
                if (d.gameId == gameId) {
                    return d;
                }
            }
        }
        return null;
    }

    /** On exit: records the bytes of running downloads, which report only every 3 s. */
    public void refreshDownloads() {
        GameDownload d = activeDownload;
        // When taskInfo is null there is no progress to record yet.
        if (d != null && d.downloader.taskInfo != null) {
            checker.onProgress(d.downloader.progressUnit, d.downloader.downloadedBytes, d.packageName);
        }
    }

    /** Writes the download store and the chosen storage now. */
    public void saveState() {
        checker.flush();
        // commit writes synchronously, so the index is on disk before this call returns.
        prefs().edit().putInt("DEFAULT_STORAGE", selectedStorage).commit();
    }

    /** Stops the downloads and forgets the in-memory state. */
    public void reset() {
        // Pauses, then drops every download from memory; the stored records are not removed here.
        synchronized (downloads) {
            for (GameDownload d : downloads.values()) {
                d.downloader.pause();
            }
            downloads.clear();
        }
        games = new ArrayList<GameEntity>();
        clearRankLists();
    }

    public void sendEvent(String key, int value) {
        // value is treated as a game id to look up the title; an unknown id gives an empty title.
        JSONObject g = game(value);
        String title = g == null ? "" : g.optString("title");
        Message msg = new Message();
        // "Download" reports code 4 with name and id, "GameDetail" reports 2 with the package,
        // "RecomClick" reports 3 with no payload, and any other key goes straight to Umeng as
        // {value}.
        if (key.equals("Download")) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("GameName", title);
            map.put("GameId", String.valueOf(value));
            msg.what = 4;
            msg.obj = map;
        } else if (key.equals("GameDetail")) {
            msg.what = 2;
            msg.obj = g == null ? "" : g.optString("package");
        } else if (key.equals("RecomClick")) {
            msg.what = 3;
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("value", String.valueOf(value));
            MobclickAgent.onEvent(context, key, map);
            return;
        }
        activity.reportHandler.sendMessage(msg);
    }

    // ---- storages, APKs, apps -------------------------------------------------------------

    void scanStorages() {
        List<File> found = new ArrayList<File>();
        if (AppUtils.isExternalStorageMounted()) {
            File ext = Environment.getExternalStorageDirectory();
            // External storage counts only if its root exists or can be created.
            if (ext != null && (ext.isDirectory() || ext.mkdirs())) {
                found.add(ext);
            }
        }
        // The app's files folder is always added last, so index 0 is external storage whenever
        // that is mounted.
        found.add(context.getFilesDir());
        // The list is built aside and swapped under the lock, so readers never see a half-filled
        // list.
        synchronized (storages) {
            storages.clear();
            storages.addAll(found);
        }
    }

    private File getSelectedStorage() {
        synchronized (storages) {
            if (storages.isEmpty()) {
                return null;
            }
            // Falls back to index 0 when the saved index is now past the end, for example index 1
            // after external storage went away.
            return storages.get(selectedStorage < storages.size() ? selectedStorage : 0);
        }
    }

    public String getSelectedStoragePath() {
        File f = getSelectedStorage();
        return f == null ? "" : f.getAbsolutePath();
    }

    public void setDefaultStorage(int index) {
        synchronized (storages) {
            // Out-of-range indexes are ignored and are not saved.
            if (index < 0 || index >= storages.size()) {
                return;
            }
            selectedStorage = index;
        }
        prefs().edit().putInt("DEFAULT_STORAGE", index).commit();
    }

    /** Finds STORAGE/TormerenGames/PACKAGE.apk on every storage. */
    void scanApkFiles() {
        Map<String, String> found = new LinkedHashMap<String, String>();
        List<File> list;
        synchronized (storages) {
            // The list is copied under the lock and scanned without it, so slow file listing does
            // not block storage readers.
            list = new ArrayList<File>(storages);
        }
        for (File storage : list) {
            File[] files = new File(storage, GAME_DIR).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                String name = files[i].getName();
                if (files[i].isFile() && name.toLowerCase().endsWith(".apk")) {
                    // The file name minus its last four characters is taken as the package:
                    // "com.a.b.apk" gives "com.a.b".
                    String pkg = name.substring(0, name.length() - 4);
                    // The first storage in list order wins for a given package.
                    if (!found.containsKey(pkg)) {
                        found.put(pkg, files[i].getAbsolutePath());
                    }
                }
            }
        }
        synchronized (apkFiles) {
            apkFiles.clear();
            apkFiles.putAll(found);
        }
    }

    /** Installed apps a user may remove (not system apps, not the hall). */
    void scanInstalledApps() {
        List<PackageInfo> found = new ArrayList<PackageInfo>();
        try {
            List<PackageInfo> all = context.getPackageManager().getInstalledPackages(0);
            for (PackageInfo info : all) {
                if (info.packageName.equals(context.getPackageName())) {
                    continue;
                }
                // System apps are skipped, so only user-installed packages remain.
                if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                }
                found.add(info);
            }
        } catch (Exception e) {
            Log.e("AppManager.scanInstalledApps", e.toString());
        }
        // Swapped in as a new list; when the query fails, the list is empty or holds the apps
        // found before the failure.
        installedApps = found;
    }

    private boolean isInstalled(String packageName) {
        // Reads the last scan, so callers that need fresh state call scanInstalledApps first.
        for (PackageInfo info : installedApps) {
            if (info.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /** The downloaded APK of the package, "" when there is none. */
    public String getGameSavePath(String packageName) {
        synchronized (apkFiles) {
            String path = apkFiles.get(packageName);
            // The cached path is checked again, because the file may have been deleted since the
            // last scan.
            if (path != null && new File(path).exists()) {
                return path;
            }
        }
        List<File> list;
        synchronized (storages) {
            list = new ArrayList<File>(storages);
        }
        // The fallback looks on each storage directly, which finds APKs written after the last
        // scan.
        for (File storage : list) {
            File f = new File(new File(storage, GAME_DIR), packageName + ".apk");
            if (f.isFile()) {
                return f.getAbsolutePath();
            }
        }
        return "";
    }

    // ---- install, uninstall, delete, start -------------------------------------------------

    /** Installs the APK at path (or the package's downloaded APK). */
    public void installPackage(String packageName, String path) {
        String apk = path;
        // A missing or non-file path falls back to the package's downloaded APK; if no APK is
        // found, nothing is installed.
        if (apk == null || !new File(apk).isFile()) {
            apk = getGameSavePath(packageName);
        }
        if (!apk.equals("")) {
            JniInterface.installApk(apk);
        }
    }

    /** Install by game id: installs its downloaded APK unless the game is installed already. */
    public void installGame(int gameId) {
        JSONObject g = game(gameId);
        if (g == null) {
            return;
        }
        String packageName = g.optString("package");
        // A fresh scan first, so an install made outside the hall is noticed.
        scanInstalledApps();
        if (!isInstalled(packageName)) {
            installPackage(packageName, getGameSavePath(packageName));
        }
    }

    public void showUninstallDialog(String packageName) {
        String msg = context.getString(R.string.str_confirm_uninstall, getGameLabel(packageName));
        // Action 5 is passed for uninstall and action 4 for deleting the APK, and the dialog is
        // built through runOnUiThread so it is made on the main thread.
        activity.runOnUiThread(new ConfirmDialogTask(activity, msg, 5, packageName));
    }

    public void showDeleteApkDialog(String packageName) {
        String msg = context.getString(R.string.str_confirm_delete_apk, getGameLabel(packageName));
        activity.runOnUiThread(new ConfirmDialogTask(activity, msg, 4, packageName));
    }

    /** Deletes the package's downloaded APK (after install, or when asked to). */
    public void deleteGameFile(String packageName) {
        FileUtils.deleteFile(getGameSavePath(packageName));
        // Rescans so the deleted APK no longer reports status 4, then updates the change time and
        // flags a refresh.
        scanApkFiles();
        lastDownloadTime = System.currentTimeMillis();
        AppConfig.refreshPending = true;
    }

    /** Confirmed "delete": drops the package's download and its APK. */
    public void removePendingDelete(String packageName) {
        // Cancel comes first, so a queued download cannot write the APK again after it is deleted.
        cancelDownload(packageName);
        deleteGameFile(packageName);
    }

    /** Starts an installed game, or installs its downloaded APK. */
    public void startGame(int gameId) {
        JSONObject g = game(gameId);
        if (g == null) {
            return;
        }
        String packageName = g.optString("package");
        // Asks the package manager directly instead of using the cached scan.
        if (AppUtils.hasPackage(context, packageName)) {
            JniInterface.startAppByPackageName(packageName);
        } else {
            installPackage(packageName, getGameSavePath(packageName));
        }
    }

    public void restartGame(String packageName) {
        // The background process is killed before the start request is made.
        JniInterface.killBackgroundApp(packageName);
        JniInterface.confirmStartApp(packageName);
    }

    public String getVersionMessage() {
        String latest = latestVersion.versionName.equals("") ? currentVersion : latestVersion.versionName;
        return context.getString(R.string.str_version_info, currentVersion, latest);
    }

    // ---- JSON answers ---------------------------------------------------------------------

    /**
     * Status of a game: 0 none, 1 waiting, 2 downloading, 3 paused, 4 downloaded, 5 installed.
     */
    private int status(String packageName, GameDownload d) {
        // Checked in priority order: installed beats a downloaded APK, and a downloaded APK beats
        // any queue state.
        if (isInstalled(packageName)) {
            return 5;
        }
        if (!getGameSavePath(packageName).equals("")) {
            return 4;
        }
        if (d == null) {
            return 0;
        }
        // Only the active download counts as downloading (2); other running entries are waiting
        // (1), and paused ones are 3.
        if (activeDownload == d && d.downloader.isDownloading()) {
            return 2;
        }
        return d.downloader.isDownloading() ? 1 : 3;
    }

    private JSONObject gameJson(JSONObject g) {
        try {
            GameEntity e = toEntity(g);
            String packageName = g.optString("package");
            GameDownload d;
            synchronized (downloads) {
                d = downloads.get(packageName);
            }
            // progress() is read as {downloaded, total}; a game that is not queued reports 0 of 0.
            int[] p = d == null ? new int[] {0, 0} : d.progress();
            JSONObject o = e.toJson();
            // icon is the local file in picDir, not the URL. progress is a whole percent:
            // 3,000,000 of 12,000,000 bytes gives 25, and a total of 0 gives 0.
            o.put("package", packageName)
                    .put("cateid", g.optInt("cateid"))
                    .put("icon", AppConfig.picDir + FileUtils.getFileName(e.iconUrl))
                    .put("alias", g.optString("apkurl"))
                    .put("rank", e.rank)
                    .put("status", status(packageName, d))
                    .put("downloaded", p[0])
                    .put("total", p[1])
                    .put("progress", p[1] > 0 ? (int) (p[0] * 100L / p[1]) : 0)
                    .put("path", getGameSavePath(packageName));
            return o;
        } catch (JSONException ex) {
            // Null lets callers skip the game.
            return null;
        }
    }

    /**
     * Returns "" when the CRC32 of json equals last, otherwise json; out[0] receives the new CRC
     * either way, so the caller can store it.
     */
    private static String changed(String json, long last, long[] out) {
        CRC32 crc = new CRC32();
        crc.update(json.getBytes());
        out[0] = crc.getValue();
        return out[0] == last ? "" : json;
    }

    /** Main menu: the recommended games. */
    public String getMainMenuJson() {
        JSONArray array = new JSONArray();
        // This answer is not CRC-gated and is rebuilt in full on each call.
        for (GameEntity e : games) {
            JSONObject o = gameJson(game(e.gameId));
            if (o != null) {
                array.put(o);
            }
        }
        return array.toString();
    }

    public String getCategoriesJson() {
        return categories.toString();
    }

    /** The rank list pages fetched so far for the category and rank type. */
    public String getRankJson(int cateId, int rankType) {
        JSONArray array = new JSONArray();
        synchronized (rankLists) {
            // An unknown key gives an empty array.
            JSONArray list = rankLists.get(cateId + "_" + rankType);
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject o = gameJson(list.optJSONObject(i));
                if (o != null) {
                    array.put(o);
                }
            }
        }
        return array.toString();
    }

    /** The game's detail (fetched from the store once), "" for an unknown game or if unchanged. */
    public String getGameDetailJson(int gameId) {
        JSONObject detail;
        synchronized (details) {
            detail = details.get(gameId);
        }
        // The first request for a game fetches from the store and caches the reply; later calls
        // rebuild from the cache with live status.
        if (detail == null) {
            JSONObject data = userData();
            try {
                data.put("id", gameId);
            } catch (JSONException e) {
                return "";
            }
            Object result = GameApi.request("get_game_detail", data);
            if (!(result instanceof JSONObject)) {
                return "";
            }
            detail = (JSONObject) result;
            recordGame(detail, true);
            synchronized (details) {
                details.put(gameId, detail);
            }
            // The detail event is reported only when the detail is fetched, not on every view.
            sendEvent("GameDetail", gameId);
        }
        JSONObject o = gameJson(detail);
        if (o == null) {
            return "";
        }
        try {
            o.put("desc", detail.optString("desc")).put("pics", detail.optJSONArray("pics") == null ? new JSONArray() : detail.optJSONArray("pics"));
        } catch (JSONException e) {
            return "";
        }
        // One CRC is shared by all games: viewing A, then B, then A again returns A's JSON,
        // because the stored CRC is B's.
        long[] crc = new long[1];
        String json = changed(o.toString(), gameDetailCrc, crc);
        gameDetailCrc = crc[0];
        return json;
    }

    /** One game's local state (status, progress, APK path). */
    public String getGameStatusJson(int gameId) {
        JSONObject g = game(gameId);
        if (g == null) {
            return "";
        }
        JSONObject o = gameJson(g);
        return o == null ? "" : o.toString();
    }

    /** The local game list: queued downloads and downloaded APKs. */
    public String getDownloadJson() {
        JSONArray array = new JSONArray();
        List<String> seen = new ArrayList<String>();
        // Queued downloads come first, in queue order. game() takes the knownGames lock while
        // downloads is held, so the lock order here is downloads, then knownGames.
        synchronized (downloads) {
            for (GameDownload d : downloads.values()) {
                JSONObject g = game(d.gameId);
                JSONObject o = g == null ? null : gameJson(g);
                if (o != null) {
                    array.put(o);
                    seen.add(d.packageName);
                }
            }
        }
        List<String> apks;
        synchronized (apkFiles) {
            apks = new ArrayList<String>(apkFiles.keySet());
        }
        {
            for (String pkg : apks) {
                JSONObject g = gameByPackage(pkg);
                JSONObject o = g == null ? null : gameJson(g);
                // Then the downloaded APKs of known games that are not listed yet, so each package
                // appears at most once.
                if (o != null && !seen.contains(pkg)) {
                    array.put(o);
                }
            }
        }
        long[] crc = new long[1];
        String json = changed(array.toString(), gameListCrc, crc);
        gameListCrc = crc[0];
        return json;
    }

    /** Installed store games. */
    public String getMyGamesJson() {
        scanInstalledApps();
        JSONArray array = new JSONArray();
        List<JSONObject> list;
        synchronized (knownGames) {
            // Copied under the lock so that the install checks and JSON building run without
            // holding it.
            list = new ArrayList<JSONObject>(knownGames.values());
        }
        for (JSONObject g : list) {
            if (isInstalled(g.optString("package"))) {
                JSONObject o = gameJson(g);
                if (o != null) {
                    array.put(o);
                }
            }
        }
        return array.toString();
    }

    /** Downloaded APKs that are not installed. */
    public String getInstallApkJson() {
        scanInstalledApps();
        JSONArray array = new JSONArray();
        synchronized (apkFiles) {
            for (Map.Entry<String, String> e : apkFiles.entrySet()) {
                if (isInstalled(e.getKey())) {
                    continue;
                }
                try {
                    JSONObject g = gameByPackage(e.getKey());
                    // An APK of an unknown package gets id -1 and its package name as title; size
                    // is the file length in bytes.
                    array.put(new JSONObject().put("package", e.getKey()).put("path", e.getValue())
                            .put("size", new File(e.getValue()).length())
                            .put("id", g == null ? -1 : g.optInt("id"))
                            .put("title", g == null ? e.getKey() : g.optString("title")));
                } catch (JSONException ex) {
                    Log.e("AppManager.getInstallApkJson", ex.toString());
                }
            }
        }
        long[] crc = new long[1];
        String json = changed(array.toString(), installApkCrc, crc);
        installApkCrc = crc[0];
        return json;
    }

    /** Installed apps that may be uninstalled. */
    public String getUninstallApkJson() {
        scanInstalledApps();
        JSONArray array = new JSONArray();
        for (PackageInfo info : installedApps) {
            try {
                // An app without applicationInfo is labelled with its package name; id is -1 for
                // packages outside the catalogue.
                CharSequence label = info.applicationInfo == null ? info.packageName
                        : context.getPackageManager().getApplicationLabel(info.applicationInfo);
                array.put(new JSONObject().put("package", info.packageName)
                        .put("label", String.valueOf(label))
                        .put("version", info.versionName == null ? "" : info.versionName)
                        .put("id", getGameId(info.packageName)));
            } catch (JSONException ex) {
                Log.e("AppManager.getUninstallApkJson", ex.toString());
            }
        }
        long[] crc = new long[1];
        String json = changed(array.toString(), uninstallApkCrc, crc);
        uninstallApkCrc = crc[0];
        return json;
    }

    /** Storages with size and free bytes, and the selected one. */
    public String getStorageJson() {
        JSONObject o = new JSONObject();
        try {
            JSONArray list = new JSONArray();
            synchronized (storages) {
                for (int i = 0; i < storages.size(); i++) {
                    File f = storages.get(i);
                    // Sizes are in bytes, and free is the space usable by this app.
                    list.put(new JSONObject().put("index", i).put("path", f.getAbsolutePath())
                            .put("total", f.getTotalSpace()).put("free", f.getUsableSpace()));
                }
            }
            o.put("selected", selectedStorage).put("storages", list);
        } catch (JSONException e) {
            return "";
        }
        long[] crc = new long[1];
        String json = changed(o.toString(), storageCrc, crc);
        storageCrc = crc[0];
        return json;
    }

    /** The hall's current and latest version. */
    public String getEngineVersionJson() {
        JSONObject o = new JSONObject();
        try {
            // Not CRC-gated; the update flag is worked out again on each call.
            o.put("curversion", currentVersion).put("version", latestVersion.versionName)
                    .put("code", latestVersion.versionCode).put("url", latestVersion.downloadUrl)
                    .put("desc", latestVersion.description).put("update", hasUpdate() ? 1 : 0);
        } catch (JSONException e) {
            return "";
        }
        return o.toString();
    }

    /** The loading picture: the big picture of the launch package's game or of the first recommended one. */
    public String getLoadingPicture() {
        // Tries the launch package's big picture first, then the first recommended game whose
        // picture is on disk, and gives "" when none exists.
        JSONObject g = gameByPackage(AppConfig.launchPackage);
        if (g != null) {
            String path = AppConfig.basePath + FileUtils.getFileName(g.optString("bigpic"));
            if (new File(path).exists()) {
                return path;
            }
        }
        for (GameEntity e : games) {
            if (new File(e.localPath).exists()) {
                return e.localPath;
            }
        }
        return "";
    }

    private SharedPreferences prefs() {
        // The same preferences file serves both reads and writes of DEFAULT_STORAGE.
        return context.getSharedPreferences("APP_MANAGE_SHARE", Context.MODE_PRIVATE);
    }
}
