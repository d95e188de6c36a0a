/*
 * Checks the whole path from a game coming to the front to its key config being shown, using the
 * real service and its own background threads. setUp clears the static singletons and input state
 * left by earlier services in this JVM. The test builds and creates FloatingWindow, waits for its
 * start thread to make the game's config directory, then puts the game in front through the
 * ActivityManager shadow and posts an M3 mode change. It then polls until the config is loaded and
 * the M3 help panel is labelled. tearDown pauses MotionHelper so the service's timer thread ends,
 * and joins that thread.
 */
package com.android.motionelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.game.motionelf.R;

import java.io.File;
import java.net.BindException;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import stub.StubServer;

/** End to end: the running service sees a game come to the front and shows its key config. */
@RunWith(RobolectricTestRunner.class)
public class GameConfigFlowTest {
	private static final String GAME = "com.example.skyracer";

	@Before
	public void setUp() throws Exception {
		try {
			// A BindException means the port is already bound, and the test goes on using that
			// listener.
			StubServer.start();
		} catch (BindException alreadyServedByAnotherSandbox) {
		}
		FloatingWindow.instance = null;
		ConfigManager.instance = null;
		HelpOverlay.instance = null;
		MotionClient.instance = null;
		GameListManager.gameList.clear();
		InputState.controllerType = Mode.OFF;
		// Left unpaused so the service's timer thread keeps running; the test never sends ticks
		// itself and only idles the main looper while it waits.
		MotionHelper.paused = false;
	}

	@After
	public void tearDown() throws InterruptedException {
		MotionHelper.paused = true; // ends the service's 1 s timer thread
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof TimerThread) {
				// The join is bounded at 3 s, so a timer thread that does not stop cannot hang the
				// run.
				t.join(3000);
			}
		}
		// Cleared again so the next test's service starts unpaused.
		MotionHelper.paused = false;
	}

	@Test
	public void foregroundGameGetsServerConfigAndHelpLabels() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		FloatingWindow service = Robolectric.buildService(FloatingWindow.class).create().get();
		// The service's own start thread fetches the game list and makes the game's config dir.
		File cfgDir = new File(app.getFilesDir(), "cfg/" + GAME);
		// The directory is made on another thread, so it is polled for rather than checked once.
		waitFor(() -> cfgDir.isDirectory());

		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(GAME, GAME + ".MainActivity");
		Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		// The driver reports an M3 controller, as MotionClient does.
		Message mode = Message.obtain();
		mode.arg1 = Mode.M3;
		// arg1 carries the controller mode, the same field MotionClient fills from a driver frame.
		service.modeChangeHandler.sendMessage(mode);

		// The stub server's M3 config for this game gives five entries.
		waitFor(() -> ConfigManager.instance.entries.size() == 5);
		// The file name is the config date followed by the mode suffix.
		assertTrue(new File(cfgDir, "20160301.m3.cfg").isFile());
		assertTrue(new File(cfgDir, "ewm.png").isFile());
		assertEquals(GAME, Profile.currentPackage);
		assertEquals("Stub config server", Profile.configProvider);

		View m3Panel = service.helpOverlay.helpViewM3;
		assertEquals(View.VISIBLE, m3Panel.getVisibility());
		assertEquals(GAME, text(m3Panel, R.id.textView0));
		assertEquals("加速", text(m3Panel, R.id.textView4)); // slot 1
		assertEquals("刹车", text(m3Panel, R.id.textView5)); // slot 10
		assertEquals(View.VISIBLE, m3Panel.findViewById(R.id.lineView4).getVisibility());
		// The provider line is a fixed prefix followed by Profile.configProvider.
		assertEquals("配置提供者：Stub config server", text(m3Panel, R.id.textViewName));

		// Back to an app without config: the mapping and the labels go.
		task.topActivity = new ComponentName("com.example.launcher", "com.example.launcher.Home");
		// The task object given to the shadow is changed in place, so no second setTasks call is
		// made.
		waitFor(() -> ConfigManager.instance.entries.isEmpty());
		assertEquals(View.INVISIBLE, m3Panel.getVisibility());
		// The slot labels are cleared to empty text, not just hidden.
		assertEquals("", text(m3Panel, R.id.textView4));
	}

	private static String text(View panel, int id) {
		return ((TextView) panel.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the condition holds, for at most 20 s. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At 50 ms per round, the loop polls the condition about 400 times at most.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
		// The looper is idled once more before the final check, so work the last sleep left queued
		// is counted before the test fails.
		assertTrue("not reached in 20 s", condition.getAsBoolean());
	}
}
