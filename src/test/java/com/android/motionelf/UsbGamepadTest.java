/*
 * Drives the motion service's USB gamepad path under Robolectric. A fake pad is registered with
 * the shadow UsbManager, and MotionServiceRig starts the service, which scans the attached
 * devices. The test then answers the offer dialog and the permission broadcast the way the user
 * and the system would. ShadowPadConnection makes every bulkTransfer yield REPORT, so once the pad
 * is opened its reads carry a known report, and the driver must then receive the matching
 * eight-byte frame. The second test checks that a pad whose ids have no match gets neither a
 * dialog nor a current device.
 */
package com.android.motionelf;

import static com.android.motionelf.MotionServiceRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.game.motionelf.R;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/** A USB gamepad plugged into the box. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbGamepadTest.ShadowPadConnection.class)
public class UsbGamepadTest {
	/** What the pad sends on its IN endpoint (the only one read): 20-byte reports, whatever length is asked for. */
	static final byte[] REPORT = { 0, 20, 0x10, 0, 0, (byte) 0xFF, 0x12, 0x34, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * The class-level Config installs this shadow, so every UsbDeviceConnection in these tests
	 * reads through the bulkTransfer below instead of the default shadow's.
	 */
	@Implements(UsbDeviceConnection.class)
	public static class ShadowPadConnection extends ShadowUsbDeviceConnection {
		@Implementation
		protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
			// Copies all 20 bytes whatever length or endpoint is passed. The caller's buffer must
			// therefore hold at least 20 bytes, or arraycopy throws.
			System.arraycopy(REPORT, 0, buffer, 0, REPORT.length);
			return REPORT.length;
		}
	}

	private final Context app = RuntimeEnvironment.getApplication();
	private final UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);

	@Test
	public void knownPadIsOfferedGrantedReadAndForwarded() throws Exception {
		// This vendor and product pair is the one the trailing comment ties to a config asset.
		// unknownPadIsNotOffered uses a pair with none.
		UsbDevice pad = pad(0x045e, 0x028e); // has assets/gpad/vid045e_pid028e.cfg
		// Passing false means no permission yet, so reaching the pad needs the dialog and the
		// permission round trip that follow.
		shadowOf(usb).addOrUpdateUsbDevice(pad, false);
		MotionServiceRig rig = new MotionServiceRig(); // the service scans the attached devices
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		shadowOf(usb).removeUsbDevice(pad); // earlier services scan too
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.str_usb_gamepad_found), shadowOf(dialog).getMessage());

		// The click starts the permission request, and idling the main looper runs whatever the
		// click posted, which includes the requestPermission call.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // "yes": ask for permission
		ShadowLooper.idleMainLooper();
		usb.grantPermission(pad); // the user allows it, the system answers on the app's intent
		// Replays the system's answer by sending the captured PendingIntent with the device and a
		// granted flag, as UsbManager does after a user allows access.
		permissionRequest().send(app, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, pad)
				.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));

		// Header 0xA0 followed by the first seven REPORT bytes: 0, 20, 0x10, 0, 0, 0xFF, 0x12.
		byte[] frame = { (byte) 0xA0, 0, 20, 0x10, 0, 0, (byte) 0xFF, 0x12 };
		// Reading runs off the test thread, so this polls and accepts a match anywhere among the
		// frames written so far.
		waitFor(() -> rig.driver.written().stream().anyMatch(f -> Arrays.equals(f, frame)));
		assertEquals(ConnectionState.USB_HOST, InputState.controllerType);
	}

	@Test
	public void unknownPadIsNotOffered() throws Exception {
		// Here permission is already granted, so the only thing that can stop an offer is the
		// unknown id pair.
		shadowOf(usb).addOrUpdateUsbDevice(pad(0x1234, 0x5678), true);
		new MotionServiceRig();
		// The scan is run directly and the looper idled, so any dialog it posted would already be
		// showing when the asserts run.
		FloatingWindow.usbGamepadManager.scanDevices();
		ShadowLooper.idleMainLooper();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(FloatingWindow.usbGamepadManager.currentDevice);
	}

	/** The PendingIntent the app gave UsbManager.requestPermission (its broadcast to itself). */
	@SuppressWarnings("unchecked")
	private static PendingIntent permissionRequest() throws Exception {
		// createdIntents is a private static list in the shadow, read by reflection with a null
		// target. The first entry whose saved action matches is returned.
		Field created = ShadowPendingIntent.class.getDeclaredField("createdIntents");
		created.setAccessible(true);
		for (PendingIntent pi : (List<PendingIntent>) created.get(null)) {
			if ("com.android.example.USB_PERMISSION".equals(shadowOf(pi).getSavedIntent().getAction()))
				return pi;
		}
		throw new AssertionError("no permission request");
	}

	/** A pad as the 360 pad is: interface 0 with interrupt endpoints IN 0x81 and OUT 0x01 of 32 bytes. */
	private static UsbDevice pad(int vid, int pid) {
		UsbInterface hid = new UsbInterface(0, 0, "pad", 3, 0, 0);
		// Endpoint attributes 3 mark interrupt transfers, and bit 0x80 of the address marks
		// direction IN. That makes 0x81 the IN endpoint and 0x01 the OUT one.
		hid.setEndpoints(new Parcelable[] { new UsbEndpoint(0x81, 3, 32, 4), new UsbEndpoint(0x01, 3, 32, 8) });
		UsbConfiguration config = new UsbConfiguration(1, "pad", 0x80, 250);
		config.setInterfaces(new Parcelable[] { hid });
		// The device path ends in vid & 7, so the two pads get distinct names: 0x045e & 7 = 6
		// gives 006, and 0x1234 & 7 = 4 gives 004.
		return new UsbDevice.Builder("/dev/bus/usb/001/00" + (vid & 7), vid, pid, 0, 0, 0, "maker", null,
				"1.0", new UsbConfiguration[] { config }, "1", false, false, false, false, false)
				.build(new IUsbSerialReader.Default());
	}
}
