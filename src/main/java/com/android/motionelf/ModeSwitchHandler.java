package com.android.motionelf;

import android.os.Handler;
import android.os.Message;

class ModeSwitchHandler extends Handler
{
	final FloatingWindow window;

	/**
	 * Messages run on the thread that builds the handler, and their contents are not read.
	 */
	ModeSwitchHandler(FloatingWindow window) {
		this.window = window;
	}

	@Override
	public void handleMessage(Message msg) {
		// Sent after the key pictures were reloaded for a new controller: lays them out as
		// button 0 says.
		this.window.applyButtonState(0);
	}
}
