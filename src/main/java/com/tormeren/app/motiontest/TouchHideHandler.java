/*
 * Hides the touch cursor on any message, on the looper of the thread that built the TouchTester.
 */
package com.tormeren.app.motiontest;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class TouchHideHandler extends Handler {

	final TouchTester owner;

	TouchHideHandler(TouchTester tester)
	{
		owner = tester;
	}

	@Override
	public void handleMessage(Message msg) {
		owner.cursorView.setVisibility(View.INVISIBLE);
	}
}
