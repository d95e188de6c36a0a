/*
 * Counts accelerometer activity during a motion test. startTest registers the listener at the
 * fastest rate, resets shakeCount and opens an external activity in motion mode. stopTest
 * unregisters the listener and passes when shakeCount is above five, for example 6 passes and 5
 * fails. startTest must run first, because stopTest uses the sensor manager that startTest
 * fetched.
 */
package com.tormeren.app.motiontest;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;

public class MotionSensorTester {
	/**
	 * Static, so every instance shares whichever context was passed in last.
	 */
	static Context context;
	private SensorManager sensorManager;

	private final SensorEventListener listener = new ShakeListener(this);
	int shakeCount = 0;

	MotionSensorTester(Context ctx)
	{
		context = ctx;
	}

	private void launchTestActivity() {
		try {
			ComponentName cmpname = new ComponentName(
					"com.game.motionelf",
					"com.android.motionelf.TormerenAppActivity");

			Intent intent = new Intent();
			Bundle extras = new Bundle();
			extras.putString("TestMode", "Motion");
			intent.putExtras(extras);
			intent.setComponent(cmpname);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// A failed launch is swallowed, and the listener stays registered either way.
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}

	public void startTest()
	{
		sensorManager=(SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor=sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_FASTEST);

		shakeCount = 0;
		launchTestActivity();
	}

	public boolean stopTest()
	{
		sensorManager.unregisterListener(listener);
		if(shakeCount > 5)
		{
			Log.e("", "===============Motion Test Pass===============");
			return true;
		}
		return false;
	}
}
