/*
 * Any message asks the window to start its driver service; the message contents are ignored.
 */
package com.android.motionelf;

import android.os.Handler;
import android.os.Message;

class OverlayHandler extends Handler
{
	final FloatingWindow window;

	OverlayHandler(FloatingWindow window) {
		this.window = window;
	}

	@Override
	public void handleMessage(Message msg) {
		this.window.startDriverService();
	}
}
