package com.android.motionelf;

import android.os.Handler;
import android.os.Message;

/**
 * Any message triggers both reads; its contents are not used.
 */
class WindowUpdateHandler extends Handler
{
	final FloatingWindow window;

	WindowUpdateHandler(FloatingWindow window) {
		this.window = window;
	}

	@Override
	public void handleMessage(Message msg) {
		// The screen changed: size, density and rotation are read again.
		this.window.updateDisplayMetrics();
		this.window.updateRotation();
	}
}
