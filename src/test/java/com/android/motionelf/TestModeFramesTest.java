package com.android.motionelf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.DriverPeer;

/** The service activity's TestMode intents send their frames to the driver. */
@RunWith(RobolectricTestRunner.class)
public class TestModeFramesTest {
	private DriverPeer driver;
	private MotionClient client;

	@Before
	public void setUp() throws Exception {
		MotionServiceStartTest.resetService();
		driver = new DriverPeer();
	}

	@After
	public void tearDown() {
		MotionServiceStartTest.retire(client, driver);
	}

	@Test
	public void motionAndTouchTestModesReachTheDriver() throws Exception {
		// A plain launch starts the service; it connects to the driver.
		Robolectric.buildActivity(TormerenAppActivity.class).create();
		MotionServiceStartTest.runStartedService();
		client = FloatingWindow.touchSender;
		// Wait for the socket before clearing, or frames sent while connecting could still arrive
		// after the clear.
		MotionServiceStartTest.waitFor(() -> client.socketOut != null);
		driver.clearWritten();

		launch("Motion");
		// The second launch must reach the running service, not start a new one.
		assertNull("service started twice", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		for (int i = 0; i < 20; i++) {
			byte v = (byte) i;
			// Step i gives header 51, the three bytes after it equal to i (0 to 19), and zeros
			// after that.
			assertArrayEquals(new byte[] { 51, v, v, v, 0, 0, 0, 0 }, next(51));
		}

		// Touch: one finger round a circle of radius 64 about the centre (128, 128), then lifted.
		launch("Touch");
		for (int k = 0; k < 32; k++) {
			byte[] f = next(-79);
			// Read as unsigned 0 to 255, so the centre byte 128 gives 0; for example byte 64 gives
			// dx = -64.
			int dx = (f[1] & 0xFF) - 128;
			int dy = (f[2] & 0xFF) - 128;
			double r = Math.sqrt(dx * dx + dy * dy);
			// 1.5 allows for both coordinates being rounded to whole bytes.
			assertTrue("step " + k + " at radius " + r, Math.abs(r - 64) <= 1.5);
			assertEquals(4, f[6]);
			if (k == 0) {
				assertEquals(-64, dx); // starts at the left: cos = -1
			}
		}
		assertArrayEquals(new byte[] { -112, 0, 0, 0, 0, 0, 0, 0 }, next(-112));
	}

	private static void launch(String testMode) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TormerenAppActivity.class);
		intent.putExtra("TestMode", testMode);
		Robolectric.buildActivity(TormerenAppActivity.class, intent).create();
	}

	/** The next frame with this header the driver got, waiting up to 1 s for each frame. */
	private byte[] next(int header) throws InterruptedException {
		// Frames with other headers are skipped, up to 50, with a wait of at most 1 s for each.
		for (int i = 0; i < 50; i++) {
			byte[] frame = driver.nextWritten(1000);
			assertNotNull("no frame with header " + header, frame);
			// The compare is done as bytes, so negative headers such as -79 match.
			if (frame[0] == (byte) header) {
				return frame;
			}
		}
		throw new AssertionError("no frame with header " + header + " among 50");
	}
}
