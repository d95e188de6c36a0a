package com.android.motionelf;

import android.os.Handler;
import android.os.Message;

/**
 * Every message calls updateKeyPics(true); what, arg1 and obj are not read.
 */
class WindowRefreshHandler extends Handler
{
	final FloatingWindow window;

	WindowRefreshHandler(FloatingWindow window) {
		this.window = window;
	}

	@Override
	public void handleMessage(Message msg) {
		// Sent after an analog axis move: lays the help pictures out again.
		this.window.updateKeyPics(true);
	}
}
