package com.android.motionelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.net.BindException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stub.DriverPeer;
import stub.StubServer;

/** The hall starts the motion service; provider rows, floating icon, menu, hide countdown. */
@RunWith(RobolectricTestRunner.class)
public class MotionServiceStartTest {
	static final String GAME = "com.example.skyracer";
	static final String HALL = "com.tormeren.app.activity.TormerenAppActivity";
	private DriverPeer driver;
	private MotionClient client;

	@Before
	public void setUp() throws Exception {
		// Statics must be cleared before anything starts, or a FloatingWindow left by an earlier
		// test in this JVM would already satisfy the instance and flag checks below.
		resetService();
		driver = new DriverPeer();
	}

	@After
	public void tearDown() {
		// client is still null if the test failed before the service was created; retire skips it
		// in that case.
		retire(client, driver);
	}

	@Test
	public void hallStartsServiceWhoseIconOpensMenuAndHidesAgain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A game whose M3 key config was fetched earlier is in front.
		File cfg = new File(app.getFilesDir(), "cfg/" + GAME + "/20160301.m3.cfg");
		cfg.getParentFile().mkdirs();
		// Files.copy throws if the target exists, so this relies on the files directory starting
		// empty.
		Files.copy(new File(StubServer.DATA, "files/skyracer.m3.cfg").toPath(), cfg.toPath());
		showInFront(GAME);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(com.tormeren.app.activity.TormerenAppActivity.class, launch).setup();
		FloatingWindow service = runStartedService();
		client = FloatingWindow.touchSender;
		assertSame(service, FloatingWindow.instance);
		// The service connects to the driver from its own thread; this waits up to 3000 ms for
		// that connection.
		assertTrue(driver.awaitClient(3000));

		Map<String, String> rows = rows();
		// All eight rows exist before any controller is reported; the M3 rows start at "false" and
		// "0".
		assertEquals(8, rows.size());
		assertEquals("false", rows.get("REMOTE_M3"));
		assertEquals("0", rows.get("REMOTE_CURRENT"));

		// The driver reports an M3 controller: the game's config is loaded on the next tick.
		driver.sendDevices(1, Mode.M3);
		// The tick runs on the main looper, so waitFor has to pump it while polling.
		waitFor(() -> FloatingWindow.profileMatched);
		assertEquals("true", rows().get("REMOTE_M3"));
		assertEquals("1", rows().get("REMOTE_CURRENT"));
		// With the game shown only the edge tab is up; pressing it shows the icon.
		assertEquals(View.INVISIBLE, service.mainIcon.getVisibility());
		assertEquals(View.VISIBLE, service.leftIcon.getVisibility());
		// ACTION_DOWN alone is enough to bring the icon up; no ACTION_UP follows.
		touch(service.leftIcon, MotionEvent.ACTION_DOWN, 0, 0);
		assertEquals(View.VISIBLE, service.mainIcon.getVisibility());

		// A tap on the icon opens the menu of five with the key help panel.
		touch(service.mainIcon, MotionEvent.ACTION_DOWN, 5, 30);
		touch(service.mainIcon, MotionEvent.ACTION_UP, 5, 30);
		assertEquals(5, service.buttons.size());
		assertMenuShown(service, true);
		assertEquals(View.VISIBLE, service.helpOverlay.helpViewM3.getVisibility());
		assertEquals(View.INVISIBLE, service.mainIcon.getVisibility());

		// Button 1 starts the hall and closes the menu.
		while (shadowOf(app).getNextStartedActivity() != null) {
			// drops the screens the hall opened itself
		}
		((FloatingButton) service.buttons.get(1)).iconView.performClick();
		assertEquals(HALL, shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertMenuShown(service, false);
		assertEquals(View.INVISIBLE, service.helpOverlay.helpViewM3.getVisibility());

		// Shown again, the icon hides on the fifth tick of the 1 s timer.
		ShadowLooper.idleMainLooper();
		touch(service.leftIcon, MotionEvent.ACTION_DOWN, 0, 0);
		for (int tick = 1; tick <= 5; tick++) {
			assertEquals("before tick " + tick, View.VISIBLE, service.mainIcon.getVisibility());
			// Each message stands for one second of the timer, because the tests send the ticks by
			// hand.
			service.refreshHandler.sendEmptyMessage(0);
			ShadowLooper.idleMainLooper();
		}
		// The icon is hidden only after the fifth tick; the edge tab stays up to bring it back.
		assertEquals(View.INVISIBLE, service.mainIcon.getVisibility());
		assertEquals(View.VISIBLE, service.leftIcon.getVisibility());
	}

	/** Statics of an earlier service in this JVM are dropped; no timer thread (tests tick). */
	static void resetService() throws Exception {
		try {
			// A second Robolectric sandbox in this JVM may already hold the port; the test then
			// uses that server.
			StubServer.start();
		} catch (BindException servedByAnotherSandbox) {
		}
		FloatingWindow.instance = null;
		FloatingWindow.profileMatched = false;
		FloatingWindow.motionelfDetected = false;
		FloatingWindow.modeActive = false;
		ConfigManager.instance = null;
		HelpOverlay.instance = null;
		MotionClient.instance = null;
		InputState.controllerType = Mode.OFF;
		InputState.m3Inserted = false;
		InputState.x9Inserted = false;
		InputState.gamepadInserted = false;
		MotionHelper.paused = true;
	}

	/** Keeps this test's client from reconnecting to later tests' drivers. */
	static void retire(MotionClient client, DriverPeer driver) {
		if (client != null) {
			client.stopped = true;
		}
		driver.stop();
	}

	/** Creates the service an activity asked for, as the system does. */
	static FloatingWindow runStartedService() throws InterruptedException {
		Intent started = null;
		// The hall may start the service from another thread: 150 polls of 20 ms give it up to 3
		// s.
		for (int i = 0; i < 150 && started == null; i++) {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (started == null) {
				Thread.sleep(20);
			}
		}
		assertNotNull("no service started", started);
		assertEquals(FloatingWindow.class.getName(), started.getComponent().getClassName());
		// Flags 0 and start id 1, as for a first start by the system.
		return Robolectric.buildService(FloatingWindow.class, started).create().startCommand(0, 1).get();
	}

	static void showInFront(String pkg) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".MainActivity");
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	static void touch(View view, int action, float rawX, float rawY) {
		// No offset is applied, so the given x and y are also the raw coordinates the views read.
		MotionEvent event = MotionEvent.obtain(0, 0, action, rawX, rawY, 0);
		view.dispatchTouchEvent(event);
		// The event comes from the pool and must not be used once it has been dispatched.
		event.recycle();
	}

	static void assertMenuShown(FloatingWindow service, boolean shown) {
		for (Object button : service.buttons) {
			// Hidden means INVISIBLE here, not GONE; every button must match.
			assertEquals(shown ? View.VISIBLE : View.INVISIBLE,
					((FloatingButton) button).iconView.getVisibility());
		}
	}

	/** The key/value rows as another app reads them. */
	static Map<String, String> rows() {
		Map<String, String> rows = new HashMap<String, String>();
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(KeyUri.KEY_URI, new String[] { "key", "value" }, null, null, null);
		while (c.moveToNext()) {
			// If a key occurs twice, the last row read wins.
			rows.put(c.getString(0), c.getString(1));
		}
		c.close();
		return rows;
	}

	/** Runs the main looper until the condition holds, for at most 5 s. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 250 rounds of 20 ms give the 5 s limit.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// One more idle, so work queued during the last round is done before the final check.
		ShadowLooper.idleMainLooper();
		assertTrue("condition not reached in 5 s", condition.getAsBoolean());
	}
}
