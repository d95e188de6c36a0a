package com.android.motionelf;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.game.motionelf.R;

import java.io.File;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * USB host gamepads. A pad is known when files/gpad/vidXXXX_pidXXXX.cfg exists for its vendor and
 * product id (lower-case hex, as the config server names them). Every 10 s the attached devices
 * are scanned; a known pad brings up the plug-in dialog, "yes" asks for the USB permission, and
 * once granted UsbReadThread reads its reports, which buildReport maps into a driver frame and
 * forwardReport sends on the driver socket.
 */
public class UsbGamepadManager {
	Context context;
	UsbManager usbManager;
	ReadSettings readSettings = new ReadSettings();
	UsbEndpoint endpoint;
	UsbDeviceConnection connection;
	/**
	 * Starts at 64 bytes. createhidpath grows it for a larger packetSize and never shrinks it.
	 */
	byte readBuffer[] = new byte[64];
	/**
	 * One header byte plus slotCount - 1 report bytes.
	 */
	byte outputBuffer[] = new byte[MotionHelper.slotCount];
	boolean enabled = false;
	/**
	 * Set by disconnect and cleared before each reader starts.
	 */
	boolean stopped = false;
	boolean killReceive = false;
	BroadcastReceiver attachReceiver;
	BroadcastReceiver detachReceiver;
	/**
	 * Set from the scan that offers a pad until disconnect; while it is set, scans offer nothing.
	 */
	UsbDevice currentDevice = null;
	Handler messageHandler;

	/**
	 * Where a pad's reports come from: the interface and endpoint of the device, and the report
	 * length.
	 */
	static class ReadSettings {
		int interfaceIndex = 0;
		int endpointIndex = 0;
		/**
		 * If the pad's cfg fails to parse, fields read before the failure keep their new values
		 * and the rest keep their previous ones.
		 */
		int packetSize = 8;
	}

	public UsbGamepadManager(Context context) {
		this.context = context;
		usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		// Two receivers of the same class, one for each registration.
		attachReceiver = new UsbDeviceReceiver(this);
		detachReceiver = new UsbDeviceReceiver(this);
		messageHandler = new UsbMessageHandler(this);
		new ReceiverRegisterThread(this).start();
	}

	/**
	 * Called once the receivers are registered: starts the device scan.
	 */
	void initialize() {
		new Thread(new PollingTask(this)).start();
	}

	static String padName(UsbDevice device) {
		// %04x gives zero-padded lower-case hex, so vendor 0x12 gives "vid0012".
		return String.format("vid%04x_pid%04x", device.getVendorId(), device.getProductId());
	}

	File padConfig(UsbDevice device) {
		return new File(context.getFilesDir().getAbsolutePath() + "/gpad/" + padName(device) + ".cfg");
	}

	boolean isKnownPad(UsbDevice device) {
		return padConfig(device).exists();
	}

	/**
	 * Offers the first known pad that is not yet in use.
	 */
	void scanDevices() {
		// A pad that is offered or in use blocks further offers until disconnect.
		if (usbManager == null || currentDevice != null) {
			return;
		}
		Iterator<UsbDevice> it = usbManager.getDeviceList().values().iterator();
		while (it.hasNext()) {
			UsbDevice device = it.next();
			if (isKnownPad(device)) {
				// The pad is claimed before the dialog is answered, so the next 10 s scan does not
				// offer it again.
				currentDevice = device;
				Message msg = new Message();
				msg.obj = device;
				messageHandler.sendMessage(msg);
				// Only the first known pad found is offered in each scan.
				return;
			}
		}
	}

	boolean isCurrentDevice(UsbDevice device) {
		// Pads are matched by device name, not by object identity.
		return device != null && currentDevice != null
				&& device.getDeviceName().equals(currentDevice.getDeviceName());
	}

	void showPluginDialog(Context context, UsbDevice device) {
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(device.getProductName() != null ? device.getProductName() : padName(device))
				.setMessage(context.getString(R.string.str_usb_gamepad_found))
				.setPositiveButton(R.string.str_button_yes, new ConnectClickListener(this, device))
				.setNegativeButton(R.string.str_button_no, new CancelClickListener(this))
				.create();
		// A system alert window: the dialog is shown from the service.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}

	void ensurePermission(UsbDevice device) {
		if (usbManager.hasPermission(device)) {
			// With permission already granted, no request is made and the reader starts at once.
			createhidpath(device);
		} else {
			// Mutable, so the system can add the device and the answer; explicit, as Android 14 wants.
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent("com.android.example.USB_PERMISSION")
					.setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE);
			usbManager.requestPermission(device, pi);
		}
	}

	/**
	 * Takes the report endpoint and length from the "usb" part of the pad's cfg and starts the
	 * reader.
	 */
	void createhidpath(UsbDevice device) {
		try {
			// Any error in reading the file or its "usb" part is logged. The reader still starts
			// with the settings it has.
			JSONObject usb = new JSONObject(ConfigManager.readFile(padConfig(device).getPath())).getJSONObject("usb");
			readSettings.interfaceIndex = usb.getInt("interfaceIndex");
			readSettings.endpointIndex = usb.getInt("endpointIndex");
			readSettings.packetSize = usb.getInt("packetSize");
		} catch (Exception e) {
			Log.e("UsbGamepadManager.createhidpath", padName(device) + ": " + e.toString());
		}
		// A smaller packetSize keeps the larger buffer.
		if (readSettings.packetSize > readBuffer.length) {
			readBuffer = new byte[readSettings.packetSize];
		}
		// Both flags are cleared before the thread starts, so a stop left from the previous pad
		// does not end the new reader.
		stopped = false;
		killReceive = false;
		new UsbReadThread(this, device).start();
	}

	/**
	 * The pad is gone or its permission was refused: the reader stops and the next scan may offer
	 * a pad again.
	 */
	void disconnect() {
		stopped = true;
		// With currentDevice cleared, scanDevices can offer a pad again on its next round.
		currentDevice = null;
	}

	/**
	 * enabled follows the reader; the controller type becomes mode while it runs and NONE after.
	 */
	void setEnabledByMode(int mode, boolean enable) {
		enabled = enable;
		if (FloatingWindow.instance != null) {
			Message message = new Message();
			// Without a FloatingWindow instance, only enabled changes.
			message.arg1 = enable ? mode : ConnectionState.NONE;
			FloatingWindow.instance.modeChangeHandler.sendMessage(message);
		}
	}

	/**
	 * Driver frame for one pad report: header 0xA0, then the first report bytes (buttons and
	 * sticks as the pad sends them).
	 */
	void buildReport(byte report[]) {
		// The header shifts the report by one byte; for example, with slotCount 8, report[0..6]
		// fill outputBuffer[1..7]. The report must hold at least slotCount - 1 bytes.
		outputBuffer[0] = (byte) 0xA0;
		for (int i = 1; i < outputBuffer.length; i++) {
			outputBuffer[i] = report[i - 1];
		}
	}

	void forwardReport(byte frame[]) {
		// Frames are dropped while there is no sender.
		if (FloatingWindow.touchSender != null) {
			FloatingWindow.touchSender.writeFrame(frame);
		}
	}
}
