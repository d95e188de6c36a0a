/*
 * Follows a finger on the overlay: down and move centre the cursor image on the touch point and
 * show it, and up hides it. Only down adds to touchCount, so one long drag counts once. Returning
 * true consumes each event, so the overlay keeps receiving the rest of the gesture.
 */
package com.tormeren.app.motiontest;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

class TouchListener implements View.OnTouchListener{

	final TouchTester owner;
	
	TouchListener(TouchTester tester)
	{
		owner = tester;
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			// Subtracting half the view size centres the cursor, for example a touch at x 300 with
			// a 40-pixel-wide cursor puts its left edge at 280.
			owner.cursorView.setX(event.getX() - owner.cursorView.getWidth() / 2);
			owner.cursorView.setY(event.getY() - owner.cursorView.getHeight() / 2);
			owner.cursorView.setVisibility(View.VISIBLE);

			Log.e("", "===============ACTION_DOWN===============" + event.getX() + ";" + event.getY());
			owner.touchCount++;
		}
		else if(event.getAction() == MotionEvent.ACTION_MOVE)
		{
			owner.cursorView.setX(event.getX() - owner.cursorView.getWidth() / 2);
			owner.cursorView.setY(event.getY() - owner.cursorView.getHeight() / 2);
			owner.cursorView.setVisibility(View.VISIBLE);

			Log.e("", "===============ACTION_MOVE===============" + event.getX() + ";" + event.getY());
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			owner.cursorView.setVisibility(View.INVISIBLE);
		}
		return true;
	}
	
}
