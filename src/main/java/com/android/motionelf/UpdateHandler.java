/*
 * Runs one refresh tick: updates the foreground app, counts down pendingMode, hideCounter and
 * touchCount and acts when each reaches zero, sets the main icon by mode and saves settings.
 */
package com.android.motionelf;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class UpdateHandler extends Handler
{
	final FloatingWindow window;

	UpdateHandler(FloatingWindow window) {
		this.window = window;
	}

	@Override
	public void handleMessage(Message msg) {
		this.window.refreshForegroundApp(msg.what == 1);
		if (this.window.pendingMode > 0) {
			window.pendingMode -= 1;
			if (window.pendingMode == 0)
				window.setMode(false);
		}
		// At TimerThread's rate of one message a second, a hideCounter of 5 hides the icons on the
		// fifth tick; when it is already 0, a visible main icon is hidden at once.
		if (this.window.hideCounter > 0) {
			window.hideCounter -= 1;
			if (window.hideCounter == 0) {
				window.setIconVisible(false);
			}
		} else if (window.mainIcon.getVisibility() == View.VISIBLE) {
			window.setIconVisible(false);
		}

		// Icon 1 is used for M3, 2 for X9 or gamepad, and 0 otherwise.
		if (MotionHelper.isM3Mode()) {
			window.setMainIcon(1);
		} else if (MotionHelper.isX9Mode() || MotionHelper.isGamepadMode()) {
			window.setMainIcon(2);
		} else {
			window.setMainIcon(0);
		}
		if (window.touchCount > 0) {
			window.touchCount -= 1;
			if (window.touchCount == 0) {
				window.overlayLayout.setEnabled(false);
				window.overlayLayout.setVisibility(View.INVISIBLE);
			}
		}
		window.saveSettings();
		// All touches are released only when engineVersion is -1 and a sender exists.
		if ((InputState.engineVersion == -1) && (FloatingWindow.touchSender != null))
			FloatingWindow.touchSender.releaseAll();
	}
}
