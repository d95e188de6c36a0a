/*
 * Tests the game list and per-game config download. GameConfig is built from a JSON object,
 * parseGameList turns a JSON array into configs, and updateGameList fetches from
 * AppPaths.serverUrl. The first two tests need no network. updateGameListRejectsErrorAnswers
 * points the server URL at a local HttpServer that returns chosen bodies, then restores it. The
 * last test uses the StubServer started in setUp, which serves two games and their config files.
 * setUp gives each test a new empty gameList, so no test sees games loaded by another.
 */
package com.android.motionelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;

/** The game list and config files fetched from the config server. */
@RunWith(RobolectricTestRunner.class)
public class GameListManagerTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		try {
			StubServer.start();
		} catch (BindException alreadyServedByAnotherSandbox) {
		}
		context = RuntimeEnvironment.getApplication();
		GameListManager.initDirectories(context);
		// A fresh list object also lets the rejection test compare by identity and see whether
		// updateGameList replaced the list.
		GameListManager.gameList = new ArrayList<GameConfig>();
	}

	@Test
	public void gameConfigNeedsTitleAndPacknameOthersDefaultEmpty() throws Exception {
		// Only title and packname are required; every other field defaults to the empty string.
		GameConfig bare = new GameConfig("{\"title\":\"T\",\"packname\":\"p\"}");
		assertEquals("T", bare.title);
		assertEquals("p", bare.packName);
		for (String field : new String[] {bare.adrPic, bare.rePic, bare.iccfg, bare.iccfgM3,
				bare.iccfgX9, bare.cfgDate}) {
			assertEquals("", field);
		}
		GameConfig full = new GameConfig("{\"title\":\"T\",\"packname\":\"p\",\"adrpic\":\"a\",\"repic\":"
				+ "\"r\",\"iccfg\":\"d\",\"iccfg_m3\":\"m\",\"iccfg_x9\":\"x\",\"cfgdate\":\"20160301\"}");
		assertEquals("a r d m x 20160301", String.join(" ", full.adrPic, full.rePic, full.iccfg,
				full.iccfgM3, full.iccfgX9, full.cfgDate));

		// A missing title, a missing packname or text that is not JSON each throw JSONException.
		for (String bad : new String[] {"{\"title\":\"T\"}", "{\"packname\":\"p\"}", "not json"}) {
			try {
				new GameConfig(bad);
				fail(bad);
			} catch (JSONException expected) {
			}
		}
	}

	@Test
	public void parseGameListGivesEmptyListForBadJson() {
		assertEquals(2, GameListManager.parseGameList(
				"[{\"title\":\"A\",\"packname\":\"a\"},{\"title\":\"B\",\"packname\":\"b\"}]").size());
		assertTrue(GameListManager.parseGameList("not json").isEmpty());
		// A single object is not an array, so it gives an empty list just as text that is not JSON
		// does.
		assertTrue(GameListManager.parseGameList("{\"title\":\"A\",\"packname\":\"a\"}").isEmpty());
	}

	@Test
	public void updateGameListRejectsErrorAnswers() throws Exception {
		// A one-element array lets the handler lambda read a body the loop changes later.
		String[] answer = new String[1];
		// Port 0 has the OS pick a free port, which is read back for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 4);
		server.createContext("/", exchange -> {
			byte[] body = answer[0].getBytes("UTF-8");
			// Every answer has status 200, so each rejection below comes from the body alone.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		String saved = AppPaths.serverUrl;
		ArrayList<GameConfig> before = GameListManager.gameList;
		try {
			AppPaths.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
			for (String bad : new String[] {"{\"err\":1,\"action\":\"get_all_games\",\"msg\":\"down\"}",
					"<html>busy</html>", "{\"action\":\"get_all_games\",\"result\":[]}"}) {
				answer[0] = bad;
				assertFalse(bad, GameListManager.updateGameList(context));
				// On failure the existing list object is kept, not swapped for an empty one.
				assertSame(bad, before, GameListManager.gameList);
			}
			server.stop(0);
			// With the server stopped the request cannot connect, and the call returns false.
			assertFalse("unreachable", GameListManager.updateGameList(context));
		} finally {
			server.stop(0);
			// The URL is restored so later tests reach the stub server again.
			AppPaths.serverUrl = saved;
		}
	}

	@Test
	public void updateGameListReplacesOutdatedConfigsOnly() throws Exception {
		File dir = new File(context.getFilesDir(), "cfg/com.example.skyracer");
		dir.mkdirs();
		// These configs are dated 20150101, older than the 20160301 date the stub serves for this
		// game.
		assertTrue(new File(dir, "20150101.m3.cfg").createNewFile());
		assertTrue(new File(dir, "20150101.x9.cfg").createNewFile());
		// The gamepad config directory does not exist yet, so the later check shows updateGameList
		// makes it.
		assertFalse(new File(context.getFilesDir(), "gpad").exists()); // no service has made it yet

		assertTrue(GameListManager.updateGameList(context));
		assertEquals(2, GameListManager.gameList.size());
		assertFalse(new File(dir, "20150101.m3.cfg").exists());
		assertFalse(new File(dir, "20150101.x9.cfg").exists());
		for (String name : new String[] {"20160301.m3.cfg", "20160301.x9.cfg", "20160301.de.cfg", "ewm.png"}) {
			assertTrue(name, new File(dir, name).length() > 0);
		}
		// The gamepad config is stored under a name made of vendor and product ids.
		assertTrue(new File(context.getFilesDir(), "gpad/vid045e_pid028e.cfg").isFile());

		// Up to date now: nothing is fetched again.
		assertTrue(new File(dir, "ewm.png").delete());
		assertTrue(GameListManager.updateGameList(context));
		// A missing image alone does not trigger a download: once the 20160301 configs are
		// present, the second update fetches nothing, so ewm.png stays deleted.
		assertFalse(new File(dir, "ewm.png").exists());
	}
}
