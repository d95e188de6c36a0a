package com.android.motionelf;

import android.os.Handler;
import android.os.Message;

/**
 * Message contents are not read. Each message runs on the thread that created the handler.
 */
class ButtonResetHandler extends Handler
{
	final FloatingWindow window;

	ButtonResetHandler(FloatingWindow window) {
		this.window = window;
	}

	@Override
	public void handleMessage(Message msg) {
		// The key chord (or the driver's request) does what a tap on the floating icon does.
		this.window.resetIfActive();
	}
}
