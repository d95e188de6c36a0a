package com.android.motionelf;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Each message flips the visibility, so two messages leave the icon as it was.
 */
class VisibilityToggleHandler extends Handler
{
	final FloatingWindow window;

	VisibilityToggleHandler(FloatingWindow window) {
		this.window = window;
	}

	@Override
	public void handleMessage(Message msg) {
		// Shows the floating icon when it is hidden and hides it when it shows.
		this.window.setIconVisible(this.window.mainIcon.getVisibility() != View.VISIBLE);
	}
}
