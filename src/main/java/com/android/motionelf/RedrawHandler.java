/*
 * Any message triggers the window's saveSettings; the message contents are ignored.
 */
package com.android.motionelf;

import android.os.Handler;
import android.os.Message;

class RedrawHandler extends Handler
{
	final FloatingWindow window;

	RedrawHandler(FloatingWindow window) {
		this.window = window;
	}

	@Override
	public void handleMessage(Message msg) {
		this.window.saveSettings();
	}
}
