package com.android.motionelf;

import android.view.MotionEvent;
import android.view.View;

class FloatingWindowGenericMotionListener implements View.OnGenericMotionListener {
	final FloatingWindow window;

	FloatingWindowGenericMotionListener(FloatingWindow window) {
		this.window = window;
	}

	@Override
	public boolean onGenericMotion(View view, MotionEvent motionEvent) {
		// The mouse pointer moving over the layer: its position is where a mouse click lands.
		MotionClient.mouseX = motionEvent.getX();
		// lastMouseX/lastMouseY are not touched here, so hovering never changes the point the
		// pointer goes back to.
		MotionClient.mouseY = motionEvent.getY();
		// Every generic motion on the layer is consumed here.
		return true;
	}
}
