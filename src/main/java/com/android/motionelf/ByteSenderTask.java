package com.android.motionelf;

import android.util.Log;

/**
 * TestMode "Motion": sends MotionHelper.touchTestBuff uniform frames whose value counts up, one
 * every 100 ms.
 */
class ByteSenderTask implements Runnable {
	final TormerenAppActivity activity;

	ByteSenderTask(TormerenAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// When touchTestBuff is 0 or less, nothing is sent.
		for (int i = 0; i < MotionHelper.touchTestBuff; i++) {
			// The (byte) cast wraps the count, so values past 127 go negative; for example, 200
			// becomes -56.
			activity.sendUniformTouch((byte) i);
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				Log.e("ByteSenderTask", e.toString());
			}
		}
	}
}
