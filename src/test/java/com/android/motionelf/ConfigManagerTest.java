/*
 * Tests ConfigManager's lookup and loading of key configs against real files that Robolectric
 * places under the app's files dir, at cfg/PACKAGE/DATE.CONTROLLER.cfg. Each test writes the files
 * it needs and then checks the static state that loading leaves in Profile, AnalogAxis and
 * RuntimeFlags. setUp fixes the screen at 1280x720 and sets the controller to OFF, so each test
 * starts from the same values.
 */
package com.android.motionelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Which key config ConfigManager finds and loads for a package and controller. */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
	/**
	 * Only the x9 file gets this tail, so only loading x9 fills AnalogAxis and RuntimeFlags; its
	 * relative values are scaled by the screen size set in setUp.
	 */
	private static final String X9_EXTRA = ",\"analog\":{\"x\":0.5,\"y\":0.5,\"min\":0.25,\"max\":0.75,"
			+ "\"step\":0.05},\"flags\":{\"axisB\":1,\"isLoaded\":true}";
	private Context context;
	private File dir;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		dir = new File(context.getFilesDir(), "cfg/com.example.game");
		dir.mkdirs();
		MotionHelper.screenWidth = 1280;
		MotionHelper.viewHeight = 720;
		InputState.controllerType = Mode.OFF;
	}

	/**
	 * Builds one JSON config with the given provider and a single x9 entry in slot 4, then appends
	 * extra inside the outer object.
	 */
	private static void write(File file, String provider, String extra) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), ("{\"provider\":\"" + provider + "\",\"entries\":[{\"kind\":\"x9\","
				+ "\"slot\":4,\"keyCode\":1,\"relX\":0.5,\"label\":\"A\"}]" + extra + "}").getBytes("UTF-8"));
	}

	@Test
	public void findCfgNameGivesLatestDateOrNull() throws Exception {
		// Per suffix the newest date wins: 20160301 beats 20150101 for m3.
		write(new File(dir, "20150101.m3.cfg"), "", "");
		write(new File(dir, "20160301.m3.cfg"), "", "");
		write(new File(dir, "20170101.x9.cfg"), "", "");
		// The 20990101 directory shows that only regular files count.
		new File(dir, "20990101.m3.cfg").mkdir(); // a directory is no config
		String path = dir.getPath() + "/";

		assertEquals("20160301", ConfigManager.findCfgName(path, ".m3.cfg"));
		assertEquals("20170101", ConfigManager.findCfgName(path, ".x9.cfg"));
		// A suffix with no file and a missing folder both give the string "null", not a null
		// reference.
		assertEquals("null", ConfigManager.findCfgName(path, ".de.cfg"));
		assertEquals("null", ConfigManager.findCfgName(path + "missing/", ".m3.cfg"));
	}

	@Test
	public void loadConfigPicksFileByController() throws Exception {
		write(new File(dir, "20150101.m3.cfg"), "old m3", "");
		write(new File(dir, "20160301.m3.cfg"), "m3", "");
		write(new File(dir, "20160301.x9.cfg"), "x9", X9_EXTRA);
		write(new File(dir, "20160301.de.cfg"), "de", "");
		ConfigManager manager = new ConfigManager(context);

		// GAMEPAD is expected to load the de file; X9 runs last, so its entry and extra fields are
		// what the checks below see.
		int[] modes = {Mode.M3, Mode.GAMEPAD, Mode.X9};
		String[] providers = {"m3", "de", "x9"};
		for (int i = 0; i < modes.length; i++) {
			InputState.controllerType = modes[i];
			assertTrue(providers[i], manager.loadConfig("com.example.game"));
			assertEquals(providers[i], Profile.configProvider);
		}
		assertEquals("com.example.game", Profile.currentPackage);
		KeyItem key = manager.entries.get(0);
		assertEquals(EventKind.X9, key.kind);
		assertEquals(4, key.slot);
		assertEquals(0.5f, key.relX, 0f);
		assertEquals("A", key.label);
		assertTrue(AnalogAxis.active);
		// Worked from setUp: x is 0.5 × 1280 = 640, min 0.25 × 720 = 180, max 0.75 × 720 = 540.
		assertEquals(640, AnalogAxis.x);
		assertEquals(180, AnalogAxis.min);
		assertEquals(540, AnalogAxis.max);
		assertEquals(1, RuntimeFlags.axisB);
		assertTrue(RuntimeFlags.tiltEnabled);
	}

	@Test
	public void loadConfigFailsAndClearsWithoutUsableConfig() throws Exception {
		write(new File(dir, "20160301.x9.cfg"), "x9", X9_EXTRA);
		// This m3 file has no entries, and the de file below is not valid JSON.
		Files.write(new File(dir, "20160301.m3.cfg").toPath(), "{\"provider\":\"no entries\"}".getBytes());
		Files.write(new File(dir, "20160301.de.cfg").toPath(), "{not json".getBytes());
		ConfigManager manager = new ConfigManager(context);

		// [controller, package]: no controller, mouse modes, a game without config, a config
		// without entries, a broken file
		Object[][] cases = {{Mode.OFF, "com.example.game"}, {ConnectionState.MOUSE, "com.example.game"},
				{ConnectionState.MOUSE_ALT, "com.example.game"}, {Mode.X9, "com.example.other"},
				{Mode.M3, "com.example.game"}, {Mode.DE, "com.example.game"}};
		for (Object[] c : cases) {
			// Loading the good x9 config first leaves full state behind, so each failing case must
			// clear it, not merely leave it untouched.
			InputState.controllerType = Mode.X9;
			assertTrue(manager.loadConfig("com.example.game"));
			InputState.controllerType = (Integer) c[0];
			String what = c[0] + " " + c[1];
			assertFalse(what, manager.loadConfig((String) c[1]));
			assertTrue(what, manager.entries.isEmpty());
			assertFalse(what, AnalogAxis.active);
			assertEquals(what, 0, RuntimeFlags.axisB);
			assertFalse(what, RuntimeFlags.tiltEnabled);
		}
	}
}
