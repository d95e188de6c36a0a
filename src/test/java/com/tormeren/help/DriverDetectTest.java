/*
 * Runs the detect screen AcitivityDriverDetect from start to result. setUp seeds the provider
 * behind ProviderUri.keyUri with a driver version and four REMOTE flags, clears the values cached
 * in DeviceProbe and Settings, and lists the FloatingWindow service as running. The test then
 * polls the main looper and answers each test-mode activity the screen starts with controller
 * swings or screen touches, until the progress label reads the all-ok string. It finishes by
 * checking the status text, the icons and the intent sent by the install button.
 */
package com.tormeren.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ellavan.DeviceProbe;
import com.ellavan.ProviderUri;
import com.game.motionelf.R;
import com.tormeren.app.motiontest.Settings;
import com.tormeren.drivermanage.MainActivity;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The detect screen runs its check by itself, the user shakes the controller and touches
 * the screen while the test modes run, and the result shows versions, lit icons and the devices.
 * The sequence thread sleeps 3 s between steps, so this test takes about 9 s.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverDetectTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The static driverVersion is reset to -1 through reflection, and the two Settings fields
		// to null, so nothing cached by an earlier test in the same JVM carries over.
		ReflectionHelpers.setStaticField(DeviceProbe.class, "driverVersion", -1);
		Settings.sensorName = null;
		Settings.motionElfVersion = null;
		// Three REMOTE flags are true and one is false; with these rows the status must later show
		// V5.6 and exactly one slot icon stays transparent.
		String[][] rows = { { "VERSION_DRIVER", "86" }, { "REMOTE_M3", "true" }, { "REMOTE_X9", "false" },
				{ "REMOTE_De", "true" }, { "REMOTE_Ph", "true" } };
		for (String[] r : rows) {
			ContentValues v = new ContentValues();
			v.put("key", r[0]);
			v.put("value", r[1]);
			app.getContentResolver().insert(ProviderUri.keyUri, v);
		}
		// Puts the FloatingWindow service into the shadow ActivityManager's list of running
		// services.
		ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
		service.service = new ComponentName(app, "com.android.motionelf.FloatingWindow");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(service));
	}

	/**
	 * The resource id the view's drawable was created from, which tells which icon is shown.
	 */
	private int resId(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void autoCheckShowsDriverStatusIconsAndDevices() throws Exception {
		// This sensor's name is the one that must end the status text.
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensor).setName("Tormeren G-Sensor");
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(sensor);

		// A one-element array lets the anonymous callback raise the count, so the test can check
		// that setup created the screen exactly once.
		int[] created = new int[1];
		app.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle saved) {
				created[0]++;
			}
			public void onActivityStarted(Activity activity) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle out) {}
			public void onActivityDestroyed(Activity activity) {}
		});
		AcitivityDriverDetect a = Robolectric.buildActivity(AcitivityDriverDetect.class).setup().get();
		assertEquals(1, created[0]);
		// One second in, the check is under way: the status shows the waiting text and a popup
		// window is open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("正在检测，请稍后...", a.statusView.getText().toString());
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());

		String allOk = a.getString(R.string.str_status_allok);
		// Up to 3000 rounds of idling and 10 ms sleeps, taking each newly started activity, until
		// the progress label shows the all-ok string; this leaves room for the roughly 9 s
		// sequence.
		for (int i = 0; i < 3000 && !allOk.equals(a.progressLabel.getText().toString()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(a).getNextStartedActivity();
			if (started != null) {
				assertEquals("com.android.motionelf.TormerenAppActivity", started.getComponent().getClassName());
				// In Motion mode each swing is an event with 20 on the first axis followed by one
				// at rest with 9.8 on the third.
				if ("Motion".equals(started.getStringExtra("TestMode"))) {
					for (int s = 0; s < 6; s++) { // six swings of the controller
						sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
								.setValues(new float[] { 20f, 0f, 0f }).build());
						sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
								.setValues(new float[] { 0f, 0f, 9.8f }).build());
					}
				} else {
					// Any other started activity must be Touch mode, which is answered with six
					// ACTION_DOWN events at (100, 100) on the loading layout.
					assertEquals("Touch", started.getStringExtra("TestMode"));
					for (int t = 0; t < 6; t++) {
						long now = SystemClock.uptimeMillis();
						a.loadingLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
					}
				}
			}
			Thread.sleep(10);
		}
		assertEquals(allOk, a.progressLabel.getText().toString());

		String status = a.statusView.getText().toString();
		// The status is a block of newline-separated lines, and only its first three labels and
		// the sensor line at the end are fixed.
		assertTrue(status, status.startsWith("\n驱动版本：V5.6\n系统版本：Android\nROOT状态："));
		assertTrue(status, status.endsWith("\n系统传感器：Tormeren G-Sensor"));
		// The waiting popup has closed, and both test icons are lit with the touch label turned
		// white.
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
		assertEquals(R.drawable.check_light, resId(a.motionIcon));
		assertEquals(R.drawable.check_light, resId(a.touchIcon));
		assertEquals(Color.WHITE, a.touchLabel.getCurrentTextColor());
		// Three slots show icons and the fourth stays transparent, matching the three true REMOTE
		// flags and the one false flag.
		assertEquals(R.drawable.check_m3, resId(a.slot1Icon));
		assertEquals(R.drawable.check_de, resId(a.slot2Icon));
		assertEquals(R.drawable.check_mobile, resId(a.slot3Icon));
		assertEquals(R.drawable.transparent, resId(a.slot4Icon));

		// The install button opens the driver dialog with type install.
		a.installButton.performClick();
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), install.getComponent().getClassName());
		assertEquals("install", install.getStringExtra("type"));
	}
}
