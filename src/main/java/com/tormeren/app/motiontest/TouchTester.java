/*
 * Runs the touch test. startTest enables the overlay, installs a TouchListener, resets touchCount
 * and opens an external activity in touch mode. checkPassed hides the cursor and passes when more
 * than five touches began, for example 6 passes and 5 fails.
 */
package com.tormeren.app.motiontest;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class TouchTester {
	Context context;
	RelativeLayout overlay;
	ImageView cursorView;
	/**
	 * Created with the tester, so hiding runs on the constructing thread's looper whichever thread
	 * calls checkPassed.
	 */
	public Handler hideHandler = new TouchHideHandler(this);
	int touchCount = 0;

	TouchTester(Context ctx, RelativeLayout relativeLayout, ImageView view)
	{
		context = ctx;
		overlay = relativeLayout;
		cursorView = view;
	}

	private void launchTestActivity() {
		try {
			ComponentName cmpname = new ComponentName(
					"com.game.motionelf",
					"com.android.motionelf.TormerenAppActivity");			
			Intent intent = new Intent();
			Bundle extras = new Bundle();
			extras.putString("TestMode", "Touch");
			intent.putExtras(extras);
			intent.setComponent(cmpname);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}

	public void startTest() {
		overlay.setEnabled(true);
		overlay.setOnTouchListener(new TouchListener(this));
		touchCount = 0;
		launchTestActivity();
	}

	public boolean checkPassed()
	{
		// The hide is posted and happens after this returns, while the count is read at once.
		hideHandler.sendEmptyMessage(0);
		return touchCount > 5;
	}

}
