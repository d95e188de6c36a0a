/*
 * Runs the write sequences that MotionClient's post methods queue, chosen by arg1, on the Looper
 * thread where the client was constructed. Each sequence sleeps between frames, so one message
 * holds that thread for 200 ms to about a second, and queued messages run one at a time in order.
 */
package com.android.motionelf;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class SocketWriteHandler extends Handler {
	final MotionClient client;
	SocketWriteHandler(MotionClient owner) {
		this.client = owner;
	}

	@Override
	public void handleMessage(Message message) {
		// arg1 0 sends the same type-5 frame twice, using rotation-table index 0 for the current
		// scaleMode, and sleeps 200 ms after each send.
		if (message.arg1 == 0) {
			client.sendPacket6((byte) 5, (byte) 16, (byte) 1, 
					(byte) (MotionHelper.rotationTable4[MotionHelper.scaleMode][0]), 
					(byte) 1, (byte) 0);
			try {
				Thread.sleep(200L);
			} catch (InterruptedException ex) {
				Log.e("SocketWrite_ThreadSleepError", ex.toString());
			}
			client.sendPacket6((byte) 5, (byte) 16, (byte) 1, 
					(byte) (MotionHelper.rotationTable4[MotionHelper.scaleMode][0]), 
					(byte) 1, (byte) 0);
			try {
				Thread.sleep(200L);
			} catch (InterruptedException ex) {
				Log.e("SocketWrite_ThreadSleepError", ex.toString());
			}
		} else if (message.arg1 == 1) {
			// Sends the axis event, then the same frame twice. Byte 4 is 0 in touch mode and 1
			// otherwise.
			client.sendAxisEvent(RuntimeFlags.axisA, RuntimeFlags.axisB);
			// touchMode is read again for each send, so a change during the sleep affects only the
			// second frame.
			if (RuntimeFlags.touchMode) {
				client.sendPacket6((byte) 5, (byte) 16, RuntimeFlags.axisD, 
						(byte) (MotionHelper.rotationTable4[MotionHelper.scaleMode][RuntimeFlags.axisA]), 
						(byte) 0, RuntimeFlags.axisC);
			} else {
				client.sendPacket6((byte) 5, (byte) 16, RuntimeFlags.axisD, 
						(byte) (MotionHelper.rotationTable4[MotionHelper.scaleMode][RuntimeFlags.axisA]), 
						(byte) 1, RuntimeFlags.axisC);
			}
			try {
				Thread.sleep(200L);
			} catch (InterruptedException ex) {
				Log.e("SocketWrite_ThreadSleepError",
						ex.toString());
			}
			if (RuntimeFlags.touchMode) {
				client.sendPacket6((byte) 5, (byte) 16, RuntimeFlags.axisD, 
						(byte) (MotionHelper.rotationTable4[MotionHelper.scaleMode][RuntimeFlags.axisA]), 
						(byte) 0, RuntimeFlags.axisC);
			} else {
				client.sendPacket6((byte) 5, (byte) 16, RuntimeFlags.axisD, 
						(byte) (MotionHelper.rotationTable4[MotionHelper.scaleMode][RuntimeFlags.axisA]), 
						(byte) 1, RuntimeFlags.axisC);
			}
		}
		else if (message.arg1 == 2)
		{
			// Up to two attempts. Each polls every 50 ms for up to 500 ms until readLoop sets
			// engineVersion, and returns as soon as it is set.
			InputState.engineVersion = -1;
			// engineVersion was reset to -1 just above so that a reply to an earlier request
			// cannot end this wait.
			int attempts = 2;
			while (attempts > 0) {
				attempts--;
				// readLoop's type-3 branch sets engineVersion; a reply whose byte 1 is below 80
				// leaves it at -1, so the wait runs to its deadline and the request is sent once
				// more.
				client.sendPacket3((byte) 32, (byte) 1, (byte) 0);
				long deadline = System.currentTimeMillis() + 500L;
				// wait up to 500 ms for a reply to arrive
				while (InputState.engineVersion == -1) {
					try {
						Thread.sleep(50L);
					} catch (InterruptedException ex) {
						Log.e("SocketWrite_ThreadSleepError", ex.toString());
					}
					if (System.currentTimeMillis() >= deadline)
						break;
				}
				if (InputState.engineVersion != -1)
					return;
			}
		}
	}

}
