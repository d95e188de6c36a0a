/*
 * Shows msg.obj as a short toast with the window as context; obj must be a String, or the cast
 * throws.
 */
package com.android.motionelf;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ToastHandler extends Handler
{
	final FloatingWindow window;

	ToastHandler(FloatingWindow window) {
		this.window = window;
	}

	@Override
	public void handleMessage(Message msg) {
		Toast.makeText(window, (String)msg.obj, Toast.LENGTH_SHORT).show();
	}
}
