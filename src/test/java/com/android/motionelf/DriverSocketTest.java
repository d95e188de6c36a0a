package com.android.motionelf;

import static com.android.motionelf.MotionServiceRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Environment;
import android.view.View;

import com.game.motionelf.R;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.DriverPeer;

/** The frames the driver sends the service, and the command frames it sends back. */
@RunWith(RobolectricTestRunner.class)
public class DriverSocketTest {
	/** Mouse centring (M3 key 1 is bound to action 15). */
	static final byte[] CENTRE = { (byte) 0xB9, 1, 0, 0, 0, 15, -1, 0 };
	/** The config's swing tap at (0.25, 0.75) with the swing direction (0, 20). */
	static final byte[] SWING = { (byte) 0xB2, 64, -64, 0, 20, 10, -1, 0 };
	static final byte[] TILT_RIGHT = { (byte) 0xB2, -128, -128, 0, -20, 10, -1, 0 };
	static final byte[] TILT_LEFT = { (byte) 0xB2, -128, -128, 0, 20, 10, -1, 0 };

	private MotionServiceRig rig;
	private DriverPeer driver;

	@Before
	public void setUp() throws Exception {
		rig = new MotionServiceRig();
		driver = rig.driver;
		// Syncing here makes sure the plug-in and its config load are handled before each test
		// starts.
		driver.sendDevices(1, Mode.M3); // an M3 remote is plugged in
		rig.sync();
	}

	@After
	public void tearDown() {
		FloatingWindow.touchSender.retryCount = 1; // a lost link does not reconnect into later tests
	}

	@Test
	public void driverFramesReachServiceAndCommandsGoBack() throws Exception {
		assertTrue(InputState.m3Inserted);
		assertEquals(Mode.M3, InputState.controllerType);
		assertTrue(ShadowToast.showedToast("插入体感精灵M3"));
		assertTrue(FloatingWindow.profileMatched); // the game's M3 config came with the mode

		driver.sendModeChange(70); // a driver version below 80: old engine
		// A sync would send a version of its own and overwrite 70, so this waits for the stored
		// setting instead.
		waitFor(() -> "70".equals(setting("VERSION_DRIVER")));
		assertEquals("-1", setting("ENGINE_VERSION"));

		driver.sendInputReport(1 << 1, 1, 0, 0, 0, 0, 0, 0, 0, 0); // key 1 pressed
		rig.sync();
		assertEquals(1, count(CENTRE));
		assertEquals(View.VISIBLE, rig.service.overlayLayout.getVisibility());

		driver.sendMouseMode(1, 1); // mouse mode on
		driver.sendMouseMode(3, 0); // mouse click
		rig.sync();
		assertTrue(ShadowToast.showedToast(rig.service.getString(R.string.str_service_mouse_enable)));
		assertTrue(driver.written().stream().anyMatch(f -> f[0] == (byte) 0xB3 && f[5] == 5 && f[6] == 12));

		driver.sendControl(16); // menu
		rig.sync();
		driver.sendButton(4); // pad button 4 in the menu: help pictures off
		rig.sync();
		assertFalse(((FloatingButton) rig.service.buttons.get(0)).toggled);

		// The check compares against the state before, so it holds whether the icon started shown
		// or hidden.
		int icon = rig.service.mainIcon.getVisibility();
		driver.sendControl(17); // show / hide the icon
		rig.sync();
		assertTrue(icon != rig.service.mainIcon.getVisibility());

		File pictures = new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.android.motionelf/piccap");
		// Only the screenshot request creates the picture folder.
		assertFalse(pictures.exists());
		driver.sendScreenshotRequest();
		rig.sync();
		assertTrue(pictures.isDirectory());

		driver.sendDevices(0, Mode.M3); // unplugged
		rig.sync();
		assertFalse(InputState.m3Inserted);
		assertEquals(Mode.OFF, InputState.controllerType);
		assertTrue(ShadowToast.showedToast("拔出体感精灵M3"));

		driver.dropClient(); // the driver goes away
		waitFor(() -> ShadowToast.showedToast("丢失手柄助手驱动"));
	}

	@Test
	public void keysFireOnTheEdgeAndTheChordOpensTheMenuOnce() throws Exception {
		driver.clearWritten();
		// A held key fires only on its press edge: two reports with key 1 down give one CENTRE,
		// and a release and a new press give a second.
		report(1 << 1);
		report(1 << 1); // held
		rig.sync();
		assertEquals(1, count(CENTRE));
		report(0);
		report(1 << 1);
		rig.sync();
		assertEquals(2, count(CENTRE));

		// Keys 10 + 11 open the menu (it double-taps the driver) when the second one comes down.
		report(1 << 10);
		rig.sync();
		assertTrue(FloatingWindow.modeActive);
		report(1 << 10 | 1 << 11);
		report(1 << 10 | 1 << 11); // held
		rig.sync();
		assertFalse(FloatingWindow.modeActive);
		// Each menu opening writes two double-tap frames, so the held chord gives 2 and the
		// driver's menu request brings the total to 4.
		assertEquals(2, doubleTaps());
		driver.sendControl(16); // the driver's menu request does the same
		rig.sync();
		assertEquals(4, doubleTaps());
	}

	@Test
	public void swingAndTiltFireOnlyPastTheirThresholds() throws Exception {
		driver.clearWritten();
		swing(0, 350); // peak not above 350
		swing(0, 0);
		rig.sync();
		assertEquals(0, count(SWING));
		swing(0, 351);
		swing(0, 0); // back below 70: the swing ends and taps
		rig.sync();
		assertEquals(1, count(SWING));

		tilt(69, 0); // no acceleration: no sample
		// atan(68 / 100) = 0.597 rad stays under the trigger and atan(0.69) = 0.604 passes it, so
		// the threshold lies between them.
		tilt(68, 1); // pitch 0.597
		rig.sync();
		assertEquals(0, count(TILT_RIGHT));
		tilt(69, 1); // pitch 0.604
		tilt(69, 1);
		// 0.29 does not rearm but 0.245 does, so the release point lies between those two pitches.
		// Samples while latched fire no more taps.
		tilt(30, 1); // 0.29: still latched
		tilt(69, 1);
		rig.sync();
		assertEquals(1, count(TILT_RIGHT));
		tilt(25, 1); // 0.245: rearmed
		tilt(69, 1);
		// The left side mirrors it: -68 fires nothing, and -69 gives one TILT_LEFT.
		tilt(-68, 1);
		tilt(-69, 1);
		rig.sync();
		assertEquals(2, count(TILT_RIGHT));
		assertEquals(1, count(TILT_LEFT));
	}

	@Test
	public void shortReadsEndTheLinkOnlyTenInARow() throws Exception {
		// These six bytes make one short read; with the eight below that is nine in a row, one
		// short of ending the link.
		driver.send(new byte[] { 4, 0, 0, 2, 2, 0 }); // 6 bytes: not a frame (would plug in an X9)
		for (int i = 0; i < 8; i++)
			driver.send(new byte[3]);
		rig.sync(); // a whole frame counts the failures from 10 again
		assertFalse(InputState.x9Inserted);
		// Without the reset these would make eighteen in a row; the link must still be up.
		for (int i = 0; i < 9; i++)
			driver.send(new byte[3]);
		rig.sync();
		assertTrue(driver.isClientConnected());

		driver.sendModeChange(80); // the version rule: 80..127 is the new engine, signed bytes
		waitFor(() -> InputState.driverVersion == 80 && InputState.engineVersion == 86);
		// 0x80 is read as the signed byte -128, outside 80..127, so the engine drops to the old
		// one (-1).
		driver.sendModeChange(0x80);
		waitFor(() -> InputState.driverVersion == -128 && InputState.engineVersion == -1);

		// Ten short reads in a row end the link.
		for (int i = 0; i < 10; i++)
			driver.send(new byte[3]);
		waitFor(() -> !driver.isClientConnected());
		assertTrue(ShadowToast.showedToast("丢失手柄助手驱动"));
	}

	private void report(int buttons) throws Exception {
		driver.sendInputReport(buttons, 1, 0, 0, 0, 0, 0, 0, 0, 0);
	}

	/** Swing position (x, y) with the remote held flat. */
	private void swing(int x, int y) throws Exception {
		driver.sendInputReport(0, 1, 1, 0, 0, 0, 100, 0, x, y);
	}

	/** Gravity (0, raw7, 100): pitch atan(raw7 / 100). */
	private void tilt(int raw7, int accel) throws Exception {
		driver.sendInputReport(0, 1, accel, 0, 0, raw7, 100, 0, 0, 0);
	}

	private int count(byte[] frame) {
		return (int) driver.written().stream().filter(f -> Arrays.equals(f, frame)).count();
	}

	private int doubleTaps() {
		return (int) driver.written().stream().filter(f -> f[0] == 5 && f[1] == 16 && f[2] == 1).count();
	}

	private static String setting(String key) {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(KeyUri.KEY_URI,
				null, "key = \"" + key + "\"", null, null)) {
			// No row yet gives null, which the polling callers treat as not reached.
			return c.moveToFirst() ? c.getString(c.getColumnIndex("value")) : null;
		}
	}
}
