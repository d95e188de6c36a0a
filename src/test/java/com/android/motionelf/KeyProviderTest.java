/*
 * Exercises the key/value content provider at KeyUri.KEY_URI through a ContentResolver, then how
 * FloatingWindow writes its settings rows. The first test inserts, updates, queries and deletes
 * rows directly. The second builds the service without creating it and calls persistSettings,
 * insertSetting and saveSettings in turn, to show that restarts and saves leave a single row per
 * key.
 */
package com.android.motionelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** content://service.motionelf/key over the dict table, and how the service keeps its rows. */
@RunWith(RobolectricTestRunner.class)
public class KeyProviderTest {
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	@Test
	public void insertUpdateQueryAndDeleteGoToTheDictTable() {
		// Each returned URI ends in the new row id, and ids count up from 1 in a fresh table.
		assertEquals(KeyUri.KEY_URI + "/1", resolver.insert(KeyUri.KEY_URI, row("REMOTE_M3", "false")).toString());
		assertEquals(KeyUri.KEY_URI + "/2", resolver.insert(KeyUri.KEY_URI, row("REMOTE_X9", "true")).toString());

		assertEquals(1, resolver.update(KeyUri.KEY_URI, row("REMOTE_M3", "true"), "key = ?", new String[] { "REMOTE_M3" }));
		// A where clause that matches no row updates nothing and inserts nothing.
		assertEquals(0, resolver.update(KeyUri.KEY_URI, row("NONE", "1"), "key = \"NONE\"", null));
		assertEquals("true", value("REMOTE_M3"));
		assertEquals("true", value("REMOTE_X9"));

		// A null selection deletes every row and returns how many there were.
		assertEquals(2, resolver.delete(KeyUri.KEY_URI, null, null));
		assertNull(value("REMOTE_M3"));
	}

	@Test
	public void serviceKeepsOneRowPerKeyAcrossRestarts() {
		// With this false, the persisted REMOTE_M3 row reads "false".
		InputState.m3Inserted = false;
		// get() without create() runs only the constructor, so the settings rows are written by
		// the calls below.
		FloatingWindow window = Robolectric.buildService(FloatingWindow.class).get();
		resolver.insert(KeyUri.KEY_URI, row("STALE", "x"));
		// Each start clears the rows before writing its eight: no stale rows, no duplicates.
		window.persistSettings();
		window.persistSettings();
		assertNull(value("STALE"));
		assertEquals(8, count());

		// Existing keys are not inserted again; the timer's save updates them in place.
		assertNull(window.insertSetting("REMOTE_M3", "true"));
		assertEquals("false", value("REMOTE_M3"));
		InputState.m3Inserted = true;
		window.saveSettings();
		// Reset after the save so the true value does not leak into later tests.
		InputState.m3Inserted = false;
		assertEquals("true", value("REMOTE_M3"));
		assertEquals(8, count());
	}

	private static ContentValues row(String key, String value) {
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value", value);
		return values;
	}

	private String value(String key) {
		Cursor c = resolver.query(KeyUri.KEY_URI, new String[] { "value" }, "key = ?", new String[] { key }, null);
		try {
			// A key with no row gives null, which the checks after delete rely on.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private int count() {
		Cursor c = resolver.query(KeyUri.KEY_URI, null, null, null, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}
}
