package com.android.motionelf;

import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import stub.DriverPeer;

/**
 * The motion service as the system starts it, with the driver stand-in listening and a game with a
 * key config (for M3 and for the gamepad) in front. Used by the driver, phone and USB tests.
 */
public class MotionServiceRig {
	public static final String GAME = "com.example.t9game";
	/** M3 key 1 centres the mouse; the swing (18) taps at (0.25, 0.75); tilts 16 / 17 move. */
	static final String CONFIG = "{\"entries\":[{\"slot\":1,\"keyCode\":15},"
			+ "{\"slot\":18,\"keyCode\":20,\"relX\":0.25,\"relY\":0.75},"
			+ "{\"slot\":16,\"keyCode\":12},{\"slot\":17,\"keyCode\":14}],"
			+ "\"flags\":{\"isLoaded\":true,\"isReady\":true}}";

	public final DriverPeer driver;
	public final FloatingWindow service;
	/**
	 * sync counts up from here, so its first version is 81.
	 */
	private int mark = 80;

	public MotionServiceRig() throws Exception {
		// Earlier services must be quiet before the new one starts, or their ticks and reconnects
		// interfere.
		quietEarlierServices();
		Context app = RuntimeEnvironment.getApplication();
		File dir = new File(app.getFilesDir(), "cfg/" + GAME);
		dir.mkdirs();
		// Both files are written before the service starts, so its first load finds the M3 and
		// gamepad configs.
		for (String name : new String[] { "20200101.m3.cfg", "20200101.de.cfg" }) {
			try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
				out.write(CONFIG.getBytes("UTF-8"));
			}
		}
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(GAME, GAME + ".MainActivity");
		// The game is put in front before create(), so the service sees it on its first check.
		Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		// The driver peer listens before the service starts so the service's client can connect;
		// awaitClient allows it 3 s.
		driver = new DriverPeer();
		service = Robolectric.buildService(FloatingWindow.class).create().get();
		assertTrue(driver.awaitClient(3000));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * One JVM runs many services: the earlier ones keep a timer thread (its ticks reload configs)
	 * and a driver client that reconnects every 5 s. Stop those, and start from the defaults.
	 */
	private static void quietEarlierServices() throws InterruptedException {
		MotionHelper.paused = true;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof SocketConnectThread) {
				((SocketConnectThread) t).client.retryCount = 1;
			} else if (t instanceof TimerThread) {
				t.join(1500);
			}
		}
		FloatingWindow.instance = null;
		FloatingWindow.profileMatched = false;
		ConfigManager.instance = null;
		HelpOverlay.instance = null;
		MotionClient.instance = null;
		InputState.controllerType = Mode.OFF;
		// 0x56 (86) is the new-engine value the version test expects for driver 80.
		InputState.engineVersion = 0x56;
		InputState.m3Inserted = InputState.x9Inserted = InputState.gamepadInserted = false;
		InputState.phoneHandleInserted = false;
	}

	/** Waits until the driver client has handled every frame sent before, and runs the main looper. */
	public void sync() throws Exception {
		// Versions cycle within 80..127 so the engine stays new. Each one differs from the last,
		// so the wait cannot pass on an old value.
		int m = mark = mark == 127 ? 80 : mark + 1;
		driver.sendModeChange(m);
		waitFor(() -> InputState.driverVersion == m);
	}

	/** Runs the main looper until the condition holds, for at most 5 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds of 10 ms, about 5 s.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		ShadowLooper.idleMainLooper();
		assertTrue("condition not reached in 5 s", condition.getAsBoolean());
	}
}
