package com.android.motionelf;

import android.os.Handler;
import android.os.Message;

/**
 * Only arg1 is read; what and obj are ignored.
 */
class WindowStateHandler extends Handler
{
	final FloatingWindow window;

	WindowStateHandler(FloatingWindow window) {
		this.window = window;
	}

	@Override
	public void handleMessage(Message msg) {
		// arg1 is the pad button pressed while the menu shows; it picks the menu command.
		this.window.onCommand(msg.arg1);
	}
}
