package com.android.motionelf;

import android.view.MotionEvent;
import android.view.View;

class FloatingWindowTouchListener implements View.OnTouchListener {
	final FloatingWindow window;

	FloatingWindowTouchListener(FloatingWindow window) {
		this.window = window;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// A touch on the layer marks the point the pointer goes back to: MouseHandler moves it
		// there after 40 ms in the mouse modes, otherwise the next input reports count down to it.
		MotionClient.mouseX = motionEvent.getX();
		MotionClient.mouseY = motionEvent.getY();
		// Stored truncated to int, while mouseX and mouseY keep the fraction.
		MotionClient.lastMouseX = (int) motionEvent.getX();
		MotionClient.lastMouseY = (int) motionEvent.getY();
		MotionClient.mouseCentering = true;
		MotionClient.mouseCenterFrames = 4;
		if (FloatingWindow.touchSender != null) {
			// Message 0 wakes MouseHandler. Without a sender, the point is only stored.
			FloatingWindow.touchSender.mouseHandler.sendEmptyMessage(0);
		}
		// Returning true keeps the rest of the gesture coming to this listener.
		return true;
	}
}
