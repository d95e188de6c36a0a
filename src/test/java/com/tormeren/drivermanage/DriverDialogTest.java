/*
 * Opens the driver dialog, MainActivity, with each type extra and follows each flow to its final
 * title: install, uninstall, clearing the old service, cancel, an unknown type, the device checks
 * before install, and the countdown. The dialog's answers come from its worker thread, so the
 * helpers idle the main looper and poll the title until the expected text appears. Every finished
 * flow ends with only the back button shown, and clicking it finishes the activity. Root commands
 * are read back from the log file named by MOTIONELF_SU_LOG, and lines counted before a click are
 * skipped so that earlier runs do not interfere.
 */
package com.tormeren.drivermanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import com.game.motionelf.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;

/**
 * The driver dialog's install, uninstall and old-service flows, as the detect screen and the
 * hall open it. Root commands go to the root shell stand-in (stubs/bin/su), which logs them to
 * MOTIONELF_SU_LOG and runs none, so the driver APK never lands in /system/app: install ends in its
 * failure state and the reboot state (14) is never reached.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverDialogTest {

	/**
	 * With a null type no extra is added, which the countdown test relies on.
	 */
	private static MainActivity open(String type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		if (type != null)
			intent.putExtra("type", type);
		MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Idles once so work posted during setup has run before the caller inspects the dialog.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static String title(MainActivity a) {
		return a.titleText.getText().toString();
	}

	/** Runs the main looper until the worker thread's answer shows the given title (bounded). */
	private static void awaitTitle(MainActivity a, String prefix) throws InterruptedException {
		// Allows at most 1000 rounds with 10 ms sleeps, about 10 s, before failing with the
		// current title; startsWith lets a caller match a title prefix only.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (title(a).startsWith(prefix))
				return;
			Thread.sleep(10);
		}
		fail("title never became \"" + prefix + "\", is \"" + title(a) + "\"");
	}

	/**
	 * The end state shared by every finished flow: yes hidden, no relabelled as back, and clicking
	 * no closes the dialog.
	 */
	private static void assertOnlyBack(MainActivity a) {
		assertEquals(View.INVISIBLE, a.yesButton.getVisibility());
		assertEquals("返回", a.noButton.getText().toString());
		a.noButton.performClick();
		assertTrue(a.isFinishing());
	}

	/** The command lines the root shell stand-in has received so far. */
	private static List<String> rootCommands() throws Exception {
		// With no log file yet, nothing has been sent, which reads as an empty list.
		File log = new File(System.getenv("MOTIONELF_SU_LOG"));
		return log.exists() ? Files.readAllLines(log.toPath()) : List.of();
	}

	@Test
	public void installUninstallAndOldServiceFlowsReachTheirEndStates() throws Exception {
		MainActivity install = open("install");
		assertEquals(install.getString(R.string.str_halfdialog_installdriver), title(install));
		assertEquals("安装", install.yesButton.getText().toString());
		// Lines already in the log before this click, used as the offset from which the five
		// expected commands are taken.
		int sent = rootCommands().size();
		install.yesButton.performClick();
		awaitTitle(install, "手柄助手驱动安装失败，可尝试ROOT后重新尝试安装");
		// The driver APK in the app's files directory is copied into /system/app between a
		// read-write and a read-only remount, then made world-readable.
		String apk = install.getFilesDir() + "/com.android.motionelfdriver.apk";
		assertEquals(List.of("mount -o remount,rw /system", "cat " + apk + " > /system/app/com.android.motionelfdriver.apk",
				"chmod 644 /system/app/com.android.motionelfdriver.apk", "mount -o remount,ro /system", "exit"),
				rootCommands().subList(sent, sent + 5));
		assertOnlyBack(install);

		MainActivity uninstall = open("uninstall");
		assertEquals(uninstall.getString(R.string.str_halfdialog_uninstalldriver), title(uninstall));
		assertEquals("卸载", uninstall.yesButton.getText().toString());
		uninstall.yesButton.performClick();
		awaitTitle(uninstall, "卸载手柄助手驱动成功,按返回键继续");
		assertOnlyBack(uninstall);

		// oldservice needs no click, because its work starts as soon as the dialog opens.
		MainActivity old = open("oldservice");
		awaitTitle(old, "清除旧版助手成功");
		assertEquals("com.android.motionelf.TormerenAppActivity",
				shadowOf(old).getNextStartedActivity().getComponent().getClassName());
		assertOnlyBack(old);

		// An old package that stays after the system's uninstall: the failure state, once.
		PackageInfo oldApp = new PackageInfo();
		oldApp.packageName = "com.android.motionelf";
		oldApp.applicationInfo = new ApplicationInfo();
		oldApp.applicationInfo.packageName = oldApp.packageName;
		// Registering the package with the shadow package manager keeps it present after the
		// delete request, which leads to the failure title.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(oldApp);
		MainActivity stuck = open("oldservice");
		awaitTitle(stuck, "清除旧版助手失败");
		// One ACTION_DELETE intent followed by none, so the uninstall is requested only once.
		assertEquals(Intent.ACTION_DELETE, shadowOf(stuck).getNextStartedActivity().getAction());
		assertEquals(null, shadowOf(stuck).getNextStartedActivity());
		assertOnlyBack(stuck);
	}

	@Test
	public void cancelClosesAndUnknownTypeShowsNothing() throws Exception {
		// Kept as a controller so the activity can later be driven through pause, stop and
		// destroy.
		ActivityController<MainActivity> opened = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("type", "install")).setup();
		MainActivity install = opened.get();
		assertEquals("取消", install.noButton.getText().toString());
		install.noButton.performClick();
		assertTrue(install.isFinishing());
		// A closed dialog leaves no worker thread behind.
		Thread worker = install.workerHandler.getLooper().getThread();
		// Destroying the dialog must quit the worker handler's looper: join waits up to 2 s, and
		// the thread must then be dead.
		opened.pause().stop().destroy();
		worker.join(2000);
		assertFalse(worker.isAlive());

		// An unrecognised type sets no title and leaves the dialog open.
		MainActivity none = open("repair");
		assertEquals("", title(none));
		assertFalse(none.isFinishing());
	}

	@Test
	public void deviceCheckWarnsOfOwnSensorAndRefusesMagicBox() throws Exception {
		// With this accelerometer registered, the first yes click shows a warning title instead of
		// installing, and the relabelled yes button then goes on to the install failure.
		Sensor phoneSensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(phoneSensor).setName("BMI160 Accelerometer");
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(phoneSensor);
		MainActivity warned = open("install");
		warned.yesButton.performClick();
		awaitTitle(warned, "请勿在手机或平板上安装该驱动");
		assertEquals("继续安装", warned.yesButton.getText().toString());
		warned.yesButton.performClick();
		awaitTitle(warned, "手柄助手驱动安装失败");

		// Without the sensor but with the build product set as below, install is refused at once
		// and only back remains.
		shadowOf(sm).removeSensor(phoneSensor);
		ShadowBuild.setProduct("MagicBox2");
		MainActivity magic = open("install");
		magic.yesButton.performClick();
		awaitTitle(magic, "安装手柄助手驱动失败,暂未天猫魔盒");
		assertOnlyBack(magic);
	}

	@Test
	public void countdownShowsSecondsLeftDownToZero() {
		MainActivity a = open(null);
		// Starting from 2, the first run of countdownTask shows 1 and each later second lowers it
		// by one.
		a.countdown = 2;
		a.uiHandler.post(a.countdownTask);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, a.timerText.getVisibility());
		assertEquals("1", a.timerText.getText().toString());
		// After 0 the text and the field stay at 0 through five more seconds, so the countdown
		// stops at zero.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("0", a.timerText.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("0", a.timerText.getText().toString());
		assertEquals(0, a.countdown);
	}
}
