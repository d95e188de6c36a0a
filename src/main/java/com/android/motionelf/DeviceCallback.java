package com.android.motionelf;

import com.android.remotelink.ConnectionCallback;

/**
 * The phone handle: the phone link reports it plugged in or out, and its data packets go on to
 * the driver like any other controller input.
 */
class DeviceCallback implements ConnectionCallback {
	final FloatingWindow window;

	DeviceCallback(FloatingWindow window) {
		this.window = window;
	}

	@Override
	public void onConnectionChanged(boolean connected) {
		// Every report is passed through, so a repeated "connected" calls insertPhoneHandle again.
		if (connected) {
			MotionHelper.insertPhoneHandle();
		} else {
			MotionHelper.removePhoneHandle();
		}
	}

	@Override
	public void onDataReceived(byte[] data) {
		// Packets that arrive while there is no sender are dropped, not queued.
		if (FloatingWindow.touchSender != null) {
			FloatingWindow.touchSender.writeFrame(data);
		}
	}
}
