/*
 * Any message re-enables and shows the window's overlay layout and sets touchCount to 5, which
 * UpdateHandler counts down to hide it again.
 */
package com.android.motionelf;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class EnableHandler extends Handler
{
	final FloatingWindow window;

	EnableHandler(FloatingWindow window) {
		this.window = window;
	}

	@Override
	public void handleMessage(Message msg) {
		window.overlayLayout.setEnabled(true);
		window.overlayLayout.setVisibility(View.VISIBLE);
		window.touchCount = 5;
	}
}
