package com.tormeren.app.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Message;

import com.tormeren.app.download.DownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The manager's persistent download store (database "download.db"). It keeps the Downloader's
 * task records (table download_task, keyed by the Downloader's url), the games in the download
 * queue (table download_game) and every game the store has shown (table game_info), so that
 * downloads resume after a restart.
 *
 * Task records are answered from memory at once. Their writes to the database are posted to the
 * activity's message handler (what 30000 add, 10000 progress, 20000 remove), which calls back
 * handleTask, handleData and handleString on the main thread; flush writes everything directly.
 */
public class DownloadChecker extends SQLiteOpenHelper {
    /**
     * Every stored task record, keyed by url. The map leads and the database follows through
     * writeTask, so reads never wait on SQLite.
     */
    private final Map<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();
    private final Handler handler;

    DownloadChecker(Context context, Handler handler) {
        super(context, "download.db", null, 1);
        this.handler = handler;
        // All records are loaded before any handler message can arrive, so getTask and isNewTask
        // answer from memory at once.
        Cursor c = getReadableDatabase().rawQuery("SELECT url, remote_url, save_dir, progress_unit, base_offset, end_position, downloaded_bytes FROM download_task", null);
        while (c.moveToNext()) {
            // The constructor takes (progressUnit, baseOffset, endPosition, downloadedBytes,
            // remoteUrl, url, saveDir), which are columns 3, 4, 5, 6, 1, 0 and 2 of the query
            // above.
            DownloadTask task = new DownloadTask(c.getInt(3), c.getInt(4), c.getInt(5), c.getInt(6), c.getString(1), c.getString(0), c.getString(2));
            tasks.put(task.getUrl(), task);
        }
        c.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE download_task (url TEXT PRIMARY KEY, remote_url TEXT, save_dir TEXT, progress_unit INTEGER, base_offset INTEGER, end_position INTEGER, downloaded_bytes INTEGER)");
        db.execSQL("CREATE TABLE download_game (package TEXT PRIMARY KEY, game_id INTEGER, alias TEXT, save_dir TEXT, paused INTEGER)");
        db.execSQL("CREATE TABLE game_info (game_id INTEGER PRIMARY KEY, package TEXT, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized DownloadTask getTask(String url) {
        return tasks.get(url);
    }

    /** True when url has no stored record, i.e. the Downloader must start a new task. */
    public synchronized boolean isNewTask(String url) {
        return !tasks.containsKey(url);
    }

    public synchronized void addTask(DownloadTask task) {
        // Replaces any record for the same url. The database write follows when the handler runs.
        tasks.put(task.getUrl(), task);
        post(30000, 0, 0, task);
    }

    public synchronized void onProgress(int progressUnit, int downloadedBytes, String url) {
        DownloadTask t = tasks.get(url);
        // An unknown url (never added, or already removed) is ignored, so progress that arrives
        // after removeTask stores nothing.
        if (t != null) {
            // Records are rebuilt, not changed in place. Only the progress unit and downloaded
            // bytes differ from the old record.
            tasks.put(url, new DownloadTask(progressUnit, t.getBaseOffset(), t.getEndPosition(), downloadedBytes, t.getRemoteUrl(), url, t.getSaveDir()));
            post(10000, progressUnit, downloadedBytes, url);
        }
    }

    public synchronized void saveEndPosition(int endPosition, String url) {
        DownloadTask t = tasks.get(url);
        if (t != null) {
            tasks.put(url, new DownloadTask(t.getProgressUnit(), t.getBaseOffset(), endPosition, t.getDownloadedBytes(), t.getRemoteUrl(), url, t.getSaveDir()));
            // Sent as a progress message (10000). writeTask stores the whole current record, so
            // the new end position is written too.
            post(10000, t.getProgressUnit(), t.getDownloadedBytes(), url);
        }
    }

    public synchronized void removeTask(String url) {
        tasks.remove(url);
        // The posted write deletes the row only if the url is still missing from the map when it
        // runs.
        post(20000, 0, 0, url);
    }

    /** Main thread, what 30000: stores the added record (as it stands now). */
    public synchronized void handleTask(DownloadTask task) {
        // writeTask reads the map, not task, so a record changed or removed since posting is
        // stored as it is now.
        writeTask(task.getUrl());
    }

    /** Main thread, what 10000: stores the progress (and end position) of url. */
    public synchronized void handleData(int id, int code, String data) {
        // Only data (the url) is used; id and code are ignored.
        writeTask(data);
    }

    /** Main thread, what 20000: drops the stored record of url unless it was added again. */
    public synchronized void handleString(String id) {
        writeTask(id);
    }

    /** Writes every record now (used on exit, when posted writes would not run any more). */
    synchronized void flush() {
        SQLiteDatabase db = getWritableDatabase();
        // The table is cleared first, so rows for urls no longer in the map are dropped.
        db.delete("download_task", null, null);
        for (String url : tasks.keySet()) {
            writeTask(url);
        }
    }

    private void writeTask(String url) {
        SQLiteDatabase db = getWritableDatabase();
        DownloadTask t = tasks.get(url);
        // A url missing from memory has been removed, so its row goes too.
        if (t == null) {
            db.delete("download_task", "url = ?", new String[] {url});
            return;
        }
        ContentValues v = new ContentValues();
        v.put("url", t.getUrl());
        v.put("remote_url", t.getRemoteUrl());
        v.put("save_dir", t.getSaveDir());
        v.put("progress_unit", t.getProgressUnit());
        v.put("base_offset", t.getBaseOffset());
        v.put("end_position", t.getEndPosition());
        v.put("downloaded_bytes", t.getDownloadedBytes());
        // replace inserts the row, or overwrites the one with the same url primary key.
        db.replace("download_task", null, v);
    }

    private void post(int what, int arg1, int arg2, Object obj) {
        // With no handler, the write happens at once on the calling thread.
        if (handler == null) {
            // obj is a DownloadTask for what 30000 and the url string for the other codes.
            writeTask(obj instanceof DownloadTask ? ((DownloadTask) obj).getUrl() : (String) obj);
            return;
        }
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /** Queue rows: {package, game id, alias, save dir, paused (0/1)}. */
    synchronized void saveGame(String packageName, int gameId, String alias, String saveDir, boolean paused) {
        ContentValues v = new ContentValues();
        v.put("package", packageName);
        v.put("game_id", gameId);
        v.put("alias", alias);
        v.put("save_dir", saveDir);
        v.put("paused", paused ? 1 : 0);
        // replace keeps one row per package; saving the same package again overwrites it.
        getWritableDatabase().replace("download_game", null, v);
    }

    synchronized void removeGame(String packageName) {
        getWritableDatabase().delete("download_game", "package = ?", new String[] {packageName});
    }

    synchronized List<String[]> loadGames() {
        List<String[]> rows = new ArrayList<String[]>();
        Cursor c = getReadableDatabase().rawQuery("SELECT package, game_id, alias, save_dir, paused FROM download_game", null);
        while (c.moveToNext()) {
            // Every column is read as text, so game_id and paused come back as decimal strings,
            // e.g. "1" for a paused game.
            rows.add(new String[] {c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)});
        }
        c.close();
        return rows;
    }

    synchronized void saveGameInfo(int gameId, String packageName, String json) {
        ContentValues v = new ContentValues();
        v.put("game_id", gameId);
        v.put("package", packageName);
        v.put("json", json);
        // One row per game id; a later json for the same id replaces the earlier one.
        getWritableDatabase().replace("game_info", null, v);
    }

    synchronized List<String> loadGameInfos() {
        List<String> rows = new ArrayList<String>();
        Cursor c = getReadableDatabase().rawQuery("SELECT json FROM game_info", null);
        while (c.moveToNext()) {
            rows.add(c.getString(0));
        }
        c.close();
        return rows;
    }
}
