/*
 * Serves the dict table as a content provider. Each operation gets the helper's database and
 * passes the caller's projection, selection, arguments, values and sort order straight to
 * SQLiteDatabase, using the URI only to append the new row id on insert.
 */
package com.android.motionelf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * content://service.motionelf/key: the service's key/value rows (the dict table of DictDbHelper),
 * read by the driver screens. Columns are _id, key, value.
 */
public class KeyProvider extends ContentProvider {
	DictDbHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new DictDbHelper(getContext(), "dict.db", 1);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The cursor is handed back open; closing it is up to the caller.
		return db.query("dict", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/key";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long id = db.insert("dict", null, values);
		// insert returns -1 when the row cannot be written, so a failure still yields a URI ending
		// in /-1.
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Returns the number of rows removed; a null selection removes every row.
		return db.delete("dict", selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return db.update("dict", values, selection, selectionArgs);
	}
}
