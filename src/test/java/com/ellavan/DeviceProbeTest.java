/*
 * Checks DeviceProbe against rows written into the key provider and a shadowed list of running
 * services. setUp resets the static driverVersion through reflection, because a version read by
 * one probe is seen by every other. Rows count only once FloatingWindow is listed as running;
 * before that, readDriverInfo returns defaults. getStatusText reports one failure at a time in a
 * fixed priority, driven by the version last read, its two flags, the rooted field, Build.MODEL
 * and the sensors present. getHardwareName depends on Build brand and model.
 */
package com.ellavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.game.motionelf.R;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** The probe reads the service's provider rows and picks the status text and hardware name. */
@RunWith(RobolectricTestRunner.class)
public class DeviceProbeTest {
	private Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Resets the shared version so that no value read in another test or by another probe
		// leaks into this one.
		ReflectionHelpers.setStaticField(DeviceProbe.class, "driverVersion", -1);
	}

	/** Writes a row the way the service does, through the KeyProvider. */
	private void putRow(String key, String value) {
		// Deleting first keeps one row per key, however the provider treats a repeated insert.
		app.getContentResolver().delete(ProviderUri.keyUri, "key=?", new String[] { key });
		ContentValues row = new ContentValues();
		row.put("key", key);
		row.put("value", value);
		app.getContentResolver().insert(ProviderUri.keyUri, row);
	}

	private void serviceRunning() {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, "com.android.motionelf.FloatingWindow");
		// Only the component name is filled in. The probe decides whether the service runs from
		// the ActivityManager list set here.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(info));
	}

	@Test
	public void readsDriverInfoFromServiceProviderAndReportsStatus() {
		putRow("VERSION_DRIVER", "86");
		putRow("VERSION_ZHUSHOU", "12");
		putRow("REMOTE_M3", "true");
		putRow("REMOTE_X9", "false");
		putRow("REMOTE_De", "true");
		putRow("REMOTE_Ph", "true");
		DeviceProbe probe = new DeviceProbe(app);

		// The rows count only while the service runs; before that the defaults come back.
		DriverInfo none = probe.readDriverInfo();
		// With the service not listed, the version is null and remoteM3 reads "false" even though
		// its row says "true".
		assertNull(none.driverVersion);
		assertEquals("false", none.remoteM3);

		serviceRunning();
		DriverInfo info = probe.readDriverInfo();
		assertEquals("86", info.driverVersion);
		assertEquals("12", info.zhushouVersion);
		assertEquals("true", info.remoteM3);
		assertEquals("false", info.remoteX9);
		assertEquals("true", info.remoteDe);
		assertEquals("true", info.remotePh);

		// The version read by one probe is seen by another (the detect screen uses two).
		assertEquals(app.getString(R.string.str_status_allok), new DeviceProbe(app).getStatusText(true, true));
		// With no brand or model it knows, the probe names the hardware "Android".
		assertEquals("Android", probe.getHardwareName());
		ShadowBuild.setBrand("Hisense");
		assertEquals(app.getString(R.string.str_tab1_hardware_haixintv), probe.getHardwareName());
		ShadowBuild.setModel("MiBOX3");
		// The brand set just before is still in effect, so the model check takes precedence over
		// the brand check.
		assertEquals(app.getString(R.string.str_tab1_hardware_xiaomibox), probe.getHardwareName());
	}

	@Test
	public void statusTextReportsOnlyTheFirstFailureInPriorityOrder() {
		serviceRunning();
		DeviceProbe probe = new DeviceProbe(app);
		// With no version read, the driver-not-installed text comes first whatever the flags are.
		assertEquals(app.getString(R.string.str_status_driverunstall), probe.getStatusText(false, false));

		putRow("VERSION_DRIVER", "83");
		probe.readDriverInfo();
		// A version of 83 asks for a driver update, while 84 passes that check.
		assertEquals(app.getString(R.string.str_status_drivershouldupdata), probe.getStatusText(false, false));

		putRow("VERSION_DRIVER", "84");
		probe.readDriverInfo();
		// With (false, false) the touch message comes first. With (true, false) the root message
		// shows until rooted is forced to true. After that comes the motion message, and with
		// (true, true) every check passes.
		assertEquals(app.getString(R.string.str_status_touchnotsupport), probe.getStatusText(false, false));
		assertEquals(app.getString(R.string.str_status_shouldroot), probe.getStatusText(true, false));
		ReflectionHelpers.setField(probe, "rooted", true);
		assertEquals(app.getString(R.string.str_status_motionunstall), probe.getStatusText(true, false));
		assertEquals(app.getString(R.string.str_status_allok), probe.getStatusText(true, true));

		ShadowBuild.setModel("MiBOX3");
		// Changing only the model turns the motion failure into the device-not-supported text.
		assertEquals(app.getString(R.string.str_status_devicenotsupportmotion), probe.getStatusText(true, false));
		// A detected Tormeren sensor wins over the Xiaomi check.
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensor).setName("Tormeren G-Sensor");
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
		// The sensor is found by the name set on it, and its presence changes which motion message
		// is chosen.
		assertEquals("Tormeren G-Sensor", probe.detectSensorName());
		assertEquals(app.getString(R.string.str_status_motionnotsupport), probe.getStatusText(true, false));
	}
}
