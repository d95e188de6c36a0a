package com.tormeren.app.motiontest;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Counts shakes into the tester's shakeCount: one shake is a swing of the acceleration magnitude
 * above SHAKE_LEVEL (about 1.5 g), counted once until it falls back below it.
 */
class ShakeListener implements SensorEventListener {
	static final float SHAKE_LEVEL = 15.0f;
	final MotionSensorTester owner;
	private boolean shaking = false;

	ShakeListener(MotionSensorTester tester)
	{
		owner = tester;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// The magnitude includes gravity, so a device at rest reads about 9.8, below the level of
		// 15.
		double magnitude = Math.sqrt(x * x + y * y + z * z);
		if (magnitude > SHAKE_LEVEL) {
			// The flag makes one long swing count once, not once per sensor event.
			if (!shaking) {
				shaking = true;
				owner.shakeCount++;
			}
		} else {
			shaking = false;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
