/*
 * Handles a controller change: stores the new type from arg1 before the mode checks, reloads the
 * key pictures for the resulting mode if the help overlay exists, calls setMode(false) and then
 * requests a refresh.
 */
package com.android.motionelf;

import android.os.Handler;
import android.os.Message;

class ModeChangeHandler extends Handler
{
	final FloatingWindow window;

	ModeChangeHandler(FloatingWindow window) {
		this.window = window;
	}

	@Override
	public void handleMessage(Message msg) {
		InputState.controllerType = msg.arg1;
		if (MotionHelper.isM3Mode()) {
			if (this.window.helpOverlay != null)
				this.window.helpOverlay.reloadKeyPics();
		}
		else if ((MotionHelper.isX9Mode()) || (MotionHelper.isGamepadMode())) {
			if (this.window.helpOverlay != null)
				this.window.helpOverlay.refreshKeyPics(MotionHelper.getControllerType());
		}
		else if (this.window.helpOverlay != null) {
			this.window.helpOverlay.refreshKeyPics(MotionHelper.getControllerType());
		}
		this.window.setMode(false);

		Message refreshmsg = new Message();
		refreshmsg.what = 1;
		window.refreshHandler.sendMessage(refreshmsg);
	}
}
