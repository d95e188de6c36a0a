package com.android.motionelf;

import android.os.Handler;
import android.os.Message;

import com.game.motionelf.R;

/**
 * The string is looked up again on every message.
 */
class MouseEnableHandler extends Handler
{
	final FloatingWindow window;

	MouseEnableHandler(FloatingWindow window) {
		this.window = window;
	}

	@Override
	public void handleMessage(Message msg) {
		// Any message posts the mouse-enabled status text; its contents are ignored.
		this.window.postStatusText(this.window.getResources().getString(R.string.str_service_mouse_enable));
	}
}
