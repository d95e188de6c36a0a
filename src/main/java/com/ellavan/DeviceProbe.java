/*
 * Gathers facts about the device for the test screens: the name of the first accelerometer,
 * whether a root shell can be had, the driver's key/value entries read from a content provider,
 * and a hardware label built from brand and model checks. Several probes keep their results in
 * fields that later calls read. detectSensorName fills sensorName, detectRootMethod fills rooted,
 * and readDriverInfo fills the static driverVersion. getStatusText combines those with the touch
 * and motion outcomes into one status string, so it reflects the other probes only after they have
 * run. rooted and sensorName belong to one instance, while driverVersion and the two pass flags
 * are static and shared by every instance.
 */
package com.ellavan;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.game.motionelf.R;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;

public class DeviceProbe {
	
	Context context;
	/**
	 * Stays -1 until readDriverInfo parses a version entry from the provider.
	 */
	private int zhushouVersion = -1;
	public static int referenceWidth = 1280;
	public static int referenceHeight = 720;
	public static int referenceSize = 720;
	public static float referenceDpi = 160;
	public static float scaleX = 1.0f;
	public static float scaleY = 1.0f;
	/**
	 * Static, so a version read by one instance's readDriverInfo is what getStatusText on any
	 * other instance compares. A value of -1 means no version has been read yet, and the field
	 * keeps its old value when a later read finds no service running.
	 */
	private static int driverVersion = -1;
	/**
	 * Both pass flags are written by ControllerHandler when step 3 evaluates a run.
	 */
	public static boolean touchPassed = false;
	public static boolean motionPassed = false;
	public ContentResolver resolver;
	/**
	 * Only ever set to true, by detectRootMethod, and never cleared.
	 */
	private boolean rooted = false;
	private String sensorName = null;

	public DeviceProbe(Context ctx) {
		context = ctx;
		resolver = context.getContentResolver();
	}

	/**
	 * Reads the command's standard output to the end before destroying the process, so the call
	 * blocks until the command closes that output. Errors are printed and swallowed, so callers
	 * learn nothing about success.
	 */
	public static void runShellCommand(String command) {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(command);

			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

			while (reader.readLine() != null) {
				// drain the command's output
			}
		} catch (Exception e) {
			System.out.println("exec[" + command + "]meet error" + e.toString());
		} finally {
			if (null != process) {
				process.destroy();
			}
		}
		return;
	}

	/**
	 * Takes the first accelerometer the sensor service lists, caches its name in sensorName for
	 * getStatusText, and returns it. With no accelerometer it returns null and leaves any earlier
	 * cached name in place.
	 */
	public String detectSensorName() {
		SensorManager mSensorManager;
		mSensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> sensorList = mSensorManager
				.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if (sensorList.iterator().hasNext()) {
			Sensor sensor = sensorList.iterator().next();
			sensorName = sensor.getName().toString();
			return sensor.getName().toString();
		}
		return null;
	}

	/**
	 * Checks in order: driver presence, driver version, the touch result, then the motion result.
	 * For example, driverVersion -1 gives the not-installed text, 80 gives the update text, and 90
	 * with touch failed gives the touch text. The failed-motion branch picks its reason from the
	 * sensor name, the device checks and the rooted flag, so it depends on detectSensorName and
	 * detectRootMethod having run on this same instance.
	 */
	public String getStatusText(boolean touch, boolean motion) {

		if (driverVersion < 0)
			return context.getString(R.string.str_status_driverunstall);
		else if (driverVersion < 84)
			return context.getString(R.string.str_status_drivershouldupdata);
		else if (!touch)
			return context.getString(R.string.str_status_touchnotsupport);
		else if (!motion){
			// Each device check below shows a toast when it matches, so reaching this branch on a
			// matching device pops one up.
			if (sensorName != null && sensorName.toLowerCase().contains("tormeren"))
				return context.getString(R.string.str_status_motionnotsupport);
			else if(isXiaomiBox() == true)
				return context.getString(R.string.str_status_devicenotsupportmotion);
			else if(isYunOs() == true)
				return context.getString(R.string.str_status_yunosnotsupportmotion);
			else if (!rooted)
				return context.getString(R.string.str_status_shouldroot);
			else
				return context.getString(R.string.str_status_motionunstall);
		}
		else
			return context.getString(R.string.str_status_allok);
	}

	/**
	 * Method 0 and method 1 each start a shell by command name. Method 2 runs a series of adb
	 * commands and then asks adb for the shell's id. Any other value returns false. Any exception,
	 * such as a failed exec or readLine returning null on an empty stream, ends in false.
	 */
	public boolean tryRoot(int method) {
		boolean result = true;
		Process process = null;
		try {
			if (method == 0)
				process = Runtime.getRuntime().exec("su");// 获取root权限
			else if (method == 1)
				process = Runtime.getRuntime().exec(".sux");// 获取root权限，
			else if (method == 2) {
				runShellCommand("adb devices");
				runShellCommand("adb root");
				runShellCommand("adb kill-server");
				runShellCommand("adb devices");
				runShellCommand("adb remount");
				
				String strRead = "";
				process = Runtime.getRuntime().exec("adb shell id");
				DataInputStream ds = new DataInputStream(process.getInputStream());
				strRead = ds.readLine();
				// Here too, uid=0 in the id output is taken as root.
				if (strRead.contains("uid=0")) {
					Log.d("ROOT0", "Root access granted");
					return true;
				}
				return false;
			} else
				return false;

			// 获取写入流
			DataOutputStream output = new DataOutputStream(process.getOutputStream());
			// 获取读取流
			DataInputStream input = new DataInputStream(process.getInputStream());

			// 写入要执行的命令
			output.writeBytes("id\n");
			output.flush();

			// Root is judged by the id output containing uid=0.
			String strRead = input.readLine();
			if (strRead.contains("uid=0")) {
				Log.d("ROOT0", "Root access granted");
				// Root alone is not accepted: /system must also remount read-write. After 100 ms,
				// output is read only if some has arrived, and any line containing "denied" fails
				// the check. If nothing has arrived by then, the result is true.
				output.writeBytes("mount -o remount rw /system 2>&1\n");
				output.flush();
				Thread.sleep(100);
				if (input.available() > 0) {
					strRead = input.readLine();
					if (strRead.contains("denied") == true) {
						Log.d("ROOT0", "Root but cannot remount");
						output.writeBytes("exit\n");
						output.flush();
						return false;
					}
				}
				return true;
			} else {
				// The shell is asked to exit before finally destroys the process.
				output.writeBytes("exit\n");
				output.flush();
				return false;
			}
		} catch (Exception e) {
			result = false;
		} finally {
			// The shell or adb process is not needed after the check.
			if (process != null)
				process.destroy();
		}
		return result;
	}

	/**
	 * Tries methods 0, 1 and 2 in that order and stops at the first that works, returning 1, 2 or
	 * 3 for them, or -1 if none did. Each attempt may start a new shell process.
	 */
	public int detectRootMethod() {
		int result = 1;
		if (tryRoot(0) == true)
			rooted = true;
		else if (tryRoot(1) == true) {
			result = 2;
			rooted = true;
		} else if (tryRoot(2) == true) {
			result = 3;
			rooted = true;
		} else {
			result = -1;
		}

		return result;
	}

	/**
	 * Maps SDK levels 14 to 21 to a release string. Any other level gives null, which
	 * getHardwareName turns into a bare "Android".
	 */
	public String getAndroidVersion() {
		String result = null;
		switch (Build.VERSION.SDK_INT) {
		case 14:
			result = "4.0";
			break;
		case 15:
			result = "4.0";
			break;
		case 16:
			result = "4.1";
			break;
		case 17:
			result = "4.2";
			break;
		case 18:
			result = "4.3";
			break;
		case 19:
			result = "4.4";
			break;
		case 20:
			result = "4.4";
			break;
		case 21:
			result = "5.0";
			break;
		}
		return result;
	}
	
	/**
	 * The first matching device check wins and later checks are not run, so at most one check's
	 * toast shows. With no match, the label is "Android" plus the release, for example SDK 19
	 * gives "Android4.4".
	 */
	public String getHardwareName()
	{
		if(isXiaomiBox())
		{
			return context.getString(R.string.str_tab1_hardware_xiaomibox);
		}
		else if(isYunOs()){
			return context.getString(R.string.str_tab1_hardware_yunos);
		}
		else if(isHisense()){
			return context.getString(R.string.str_tab1_hardware_haixintv);
		}
		else if(isKonka()){
			return context.getString(R.string.str_tab1_hardware_kangjiatv);
		}
		else if(isHimedia()){
			return context.getString(R.string.str_tab1_hardware_haimeidi);
		}
		else{
			String ver = getAndroidVersion();
			if (ver != null)
				return "Android" + ver;
			else
				return "Android";
		}
	}

	/**
	 * Starts from "false" for the four remote flags and null for both versions. Only when the
	 * motion service is running does it read the provider, taking column 1 as the key and column 2
	 * as the value. A non-numeric version throws, the empty catch ends the loop, and the entries
	 * read so far are returned. Every call queries the provider again.
	 */
	public DriverInfo readDriverInfo() {
		DriverInfo di = new DriverInfo(this);
		di.remoteM3 = "false";
		di.remoteX9 = "false";
		di.remoteDe = "false";
		di.remotePh = "false";
		di.zhushouVersion = null;
		di.driverVersion = null;
		if (isMotionServiceRunning()) {
			Cursor cursor;
			try {
				cursor = resolver.query(ProviderUri.keyUri, null, null, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						if (cursor.getString(1).equals("VERSION_DRIVER")) {
							di.driverVersion = cursor.getString(2);
							// This static update is what getStatusText compares against 84.
							driverVersion = Integer.valueOf(di.driverVersion);
						} else if (cursor.getString(1).equals("VERSION_ZHUSHOU")) {
							di.zhushouVersion = cursor.getString(2);
							zhushouVersion = Integer.valueOf(di.zhushouVersion);
						} else if (cursor.getString(1).equals("REMOTE_M3")) {
							di.remoteM3 = cursor.getString(2);
						} else if (cursor.getString(1).equals("REMOTE_X9")) {
							di.remoteX9 = cursor.getString(2);
						} else if (cursor.getString(1).equals("REMOTE_De")) {
							di.remoteDe = cursor.getString(2);
						} else if (cursor.getString(1).equals("REMOTE_Ph")) {
							di.remotePh = cursor.getString(2);
						}
					}
					cursor.close();
				}
			} catch (Exception e) {
			}
		}
		return di;
	}

	/**
	 * Looks for a running service with a fixed class name. The result decides whether
	 * readDriverInfo queries the provider at all.
	 */
	public boolean isMotionServiceRunning() {
		boolean flag = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> list = activityManager.getRunningServices(Integer.MAX_VALUE);
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).service.getClassName().equals("com.android.motionelf.FloatingWindow")) {
				flag = true;
				break;
			}
		}
		return flag;

	}

	/**
	 * Decided only by whether a fixed directory exists.
	 */
	public boolean isYunOs() {
		boolean ret = false;
		File file = new File("/data/yunos/lib/hw/");
		if (file.exists()) {
			Log.e("YunOSCheck", "Yes");
			ret = true;
		} else {
			Log.e("YunOSCheck", "No");
			ret = false;
		}
		return ret;

	}

	/**
	 * Matches substrings of Build.MODEL, and every call on a matching device shows a toast.
	 */
	public boolean isXiaomiBox() {
		boolean ret = false;
		if (
				Build.MODEL.contains("MiBOX") 
				|| 
				Build.MODEL.contains("MiTV")
				) {
			ret = true;
			Toast.makeText(context, "小米盒子", Toast.LENGTH_LONG).show(); 
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Case-sensitive substring match on Build.BRAND that shows a toast on each matching call. The
	 * two methods below follow the same pattern with other substrings.
	 */
	public boolean isHisense() {
		boolean ret = false;
		if (Build.BRAND.contains("Hisense")) {
			 Toast.makeText(context, "海信电视", Toast.LENGTH_LONG).show();  
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	public boolean isKonka() {
		boolean ret = false;
		if (Build.BRAND.contains("Konka")) {
			 Toast.makeText(context, "康佳电视", Toast.LENGTH_LONG).show();  
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	public boolean isHimedia() {
		boolean ret = false;
		if (Build.BRAND.contains("HIMEDIA")) {
			 Toast.makeText(context, "海美迪盒子", Toast.LENGTH_LONG).show();  
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}
	
	

}
