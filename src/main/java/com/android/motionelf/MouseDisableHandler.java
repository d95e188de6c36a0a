/*
 * Any message, whatever its contents, shows the mouse-disabled string resource through the
 * window's postStatusText.
 */
package com.android.motionelf;

import android.os.Handler;
import android.os.Message;

import com.game.motionelf.R;

class MouseDisableHandler extends Handler
{
	final FloatingWindow window;

	MouseDisableHandler(FloatingWindow window) {
		this.window = window;
	}

	@Override
	public void handleMessage(Message msg) {
		this.window.postStatusText(this.window.getResources().getString(R.string.str_service_mouse_disable));
	}
}
