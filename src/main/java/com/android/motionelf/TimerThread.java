/*
 * Posts message 0 to refreshHandler once a second until MotionHelper.paused is set; an interrupted
 * sleep is logged and the loop keeps going.
 */
package com.android.motionelf;

import android.util.Log;

class TimerThread extends Thread
{
	final FloatingWindow window;

	TimerThread(FloatingWindow window) {
		this.window = window;
	}

	@Override
	public void run() {
		while (!MotionHelper.paused) {
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				Log.e("FloatingWidow_ThreadSleepError", e.toString());
			}
			this.window.refreshHandler.sendEmptyMessage(0);
		}
	}
}
