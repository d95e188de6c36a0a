package com.android.motionelf;

import android.util.Log;

/**
 * TestMode "Touch": one touch drawn round a circle about the screen centre (0..255 on both axes),
 * in the 32 steps of COS_TABLE/SIN_TABLE, 50 ms apart; then the touch is cleared.
 */
class AnimationTask implements Runnable {
	final TormerenAppActivity activity;

	AnimationTask(TormerenAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		for (int k = 0; k < MotionHelper.COS_TABLE.length; k++) {
			// A radius of 64 about 128 keeps x and y within 64..192. The (byte) cast keeps the low
			// 8 bits, so 192 becomes -64.
			int x = 128 + (int) (64.0 * MotionHelper.COS_TABLE[k]);
			int y = 128 + (int) (64.0 * MotionHelper.SIN_TABLE[k]);
			activity.generateSingleTouch((byte) x, (byte) y);
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				Log.e("AnimationTask", e.toString());
			}
		}
		// This runs after the last step, even when a sleep was interrupted.
		activity.clearTouchData();
	}
}
