/*
 * Handles every message sent to the client's mouseHandler: for a MOUSE or MOUSE_ALT controller it
 * waits 40 ms on the handler's thread, sends command 3 at lastMouseX and lastMouseY, then clears
 * mouseCentering; for other types it does nothing.
 */
package com.android.motionelf;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class MouseHandler extends Handler {
	final MotionClient client;

	MouseHandler(MotionClient owner) {
		this.client = owner;
	}

	@Override
	public void handleMessage(Message message) {
		if ((MotionHelper.getControllerType() == ConnectionState.MOUSE)
				|| (MotionHelper.getControllerType() == ConnectionState.MOUSE_ALT)) {
			try {
				Thread.sleep(40L);
			} catch (InterruptedException ex) {
				Log.e("MouseHandler", ex.toString());
			}
			this.client.sendCommand(
					(short) 3,
					(byte) (MotionClient.lastMouseX * 256 / MotionHelper.screenWidth),
					(byte) (MotionClient.lastMouseY * 256 / MotionHelper.viewHeight),
					(byte) 0, (byte) 64, (byte) 5, (byte) 12);
			MotionClient.mouseCentering = false;
		}
	}
}
