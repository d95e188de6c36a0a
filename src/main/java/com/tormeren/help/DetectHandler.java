/*
 * Applies the detector's progress and results to the detection screen, on the thread whose looper
 * it was created on. Codes 0 to 2 change the loading popup text, and 10 and 11 light or dim the
 * motion and touch results. Code 12 builds the device info text, fills the four slots with icons
 * for the devices found and closes the popup. Code 13 shows progress text. Any other code is
 * ignored.
 */
package com.tormeren.help;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.game.motionelf.R;

@SuppressLint("HandlerLeak")
class DetectHandler extends Handler {

	/**
	 * Every view update goes through this reference to the activity's fields.
	 */
	final AcitivityDriverDetect activity;

	@Override
	public void handleMessage(Message msg) {
		String result;
		Bundle bundle;
		// msg.what selects the step. obj is a String for codes 10, 11 and 13, while code 12
		// carries its values in the message's Bundle.
		switch (msg.what) {
		case 0:
			activity.setLoadingText("\u6b63\u5728\u68c0\u6d4b\u7cfb\u7edf\u4fe1\u606f...");
			break; 
		case 1:
			activity.setLoadingText("\u6b63\u5728\u8fdb\u884c\u4f53\u611f\u9a71\u52a8\u68c0\u6d4b...");
			break;
		case 2:
			activity.setLoadingText("\u6b63\u5728\u8fdb\u884c\u6309\u952e\u9a71\u52a8\u68c0\u6d4b...");
			break;
		case 10:
			result = (String) msg.obj;
			// Only the exact string MOTION_SUCESS counts as success: it lights the icon and turns
			// the label white. Any other string dims the icon and greys the label, and a null obj
			// throws on equals.
			if (result.equals("MOTION_SUCESS")) {
				activity.motionIcon.setImageDrawable(activity.getResources().getDrawable(
						R.drawable.check_light));
				activity.motionLabel.setTextColor(Color.parseColor("#FFFFFF"));
			} else {
				activity.motionIcon.setImageDrawable(activity.getResources().getDrawable(
						R.drawable.check_unlight));
				activity.motionLabel.setTextColor(Color.parseColor("#88919B"));
			}
			break;
		case 11:
			result = (String) msg.obj;
			// Same rule as code 10, but the only string that counts as success is TOUCH_SUCESS.
			if (result.equals("TOUCH_SUCESS")) {
				activity.touchLabel.setTextColor(Color.parseColor("#FFFFFF"));
				activity.touchIcon.setImageDrawable(activity.getResources().getDrawable(
						R.drawable.check_light));
			} else {
				activity.touchIcon.setImageDrawable(activity.getResources().getDrawable(
						R.drawable.check_unlight));
				activity.touchLabel.setTextColor(Color.parseColor("#88919B"));
			}
			break;
		case 12:
			bundle = msg.getData();
			// Each Bundle value follows its own fixed label line; a key that is missing returns
			// null, which is appended as the text null.
			AcitivityDriverDetect.deviceInfo = "\n\u9a71\u52a8\u7248\u672c\uff1a"
					+ bundle.getString("motionelfversion") + "\n\u7cfb\u7edf\u7248\u672c\uff1a"
					+ bundle.getString("androidversion") + "\nROOT\u72b6\u6001\uff1a"
					+ bundle.getString("rootstatus") + "\n\u7cfb\u7edf\u4f20\u611f\u5668\uff1a"
					+ bundle.getString("sensorname");
			activity.statusView.setText(AcitivityDriverDetect.deviceInfo);
			// All four slots are set to a transparent image and their flags zeroed before any
			// device is placed, so no icon from an earlier run remains.
			activity.slot1Icon.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.transparent));
			activity.slot2Icon.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.transparent));
			activity.slot3Icon.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.transparent));
			activity.slot4Icon.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.transparent));
			AcitivityDriverDetect.slot1Filled = 0;
			AcitivityDriverDetect.slot2Filled = 0;
			AcitivityDriverDetect.slot3Filled = 0;
			AcitivityDriverDetect.slot4Filled = 0;
			// Devices are placed in fixed order by the keys isExistX9, isExistM3, isExistDe and
			// isExistPh, each taking the lowest empty slot. For example, with only M3 and Ph true,
			// M3 lands in slot 1 and Ph in slot 2, and slots 3 and 4 stay transparent. A missing
			// key gives null, and equals then throws.
			if (bundle.getString("isExistX9").equals("true")) {
				// The flags were just zeroed, so this first device, when present, always takes
				// slot 1.
				if (AcitivityDriverDetect.slot1Filled == 0) {
					AcitivityDriverDetect.slot1Filled = 1;
					activity.slot1Icon.setImageDrawable(activity.getResources().getDrawable(
							R.drawable.check_x9));
				} else if (AcitivityDriverDetect.slot2Filled == 0) {
					AcitivityDriverDetect.slot2Filled = 1;
					activity.slot2Icon.setImageDrawable(activity.getResources().getDrawable(
							R.drawable.check_x9));
				} else if (AcitivityDriverDetect.slot3Filled == 0) {
					AcitivityDriverDetect.slot3Filled = 1;
					activity.slot3Icon.setImageDrawable(activity.getResources().getDrawable(
							R.drawable.check_x9));
				} else if (AcitivityDriverDetect.slot4Filled == 0) {
					AcitivityDriverDetect.slot4Filled = 1;
					activity.slot4Icon.setImageDrawable(activity.getResources().getDrawable(
							R.drawable.check_x9));
				}

			}
			if (bundle.getString("isExistM3").equals("true")) {
				if (AcitivityDriverDetect.slot1Filled == 0) {
					AcitivityDriverDetect.slot1Filled = 1;
					activity.slot1Icon.setImageDrawable(activity.getResources().getDrawable(
							R.drawable.check_m3));
				} else if (AcitivityDriverDetect.slot2Filled == 0) {
					AcitivityDriverDetect.slot2Filled = 1;
					activity.slot2Icon.setImageDrawable(activity.getResources().getDrawable(
							R.drawable.check_m3));
				} else if (AcitivityDriverDetect.slot3Filled == 0) {
					AcitivityDriverDetect.slot3Filled = 1;
					activity.slot3Icon.setImageDrawable(activity.getResources().getDrawable(
							R.drawable.check_m3));
				} else if (AcitivityDriverDetect.slot4Filled == 0) {
					AcitivityDriverDetect.slot4Filled = 1;
					activity.slot4Icon.setImageDrawable(activity.getResources().getDrawable(
							R.drawable.check_m3));
				}
			}
			if (bundle.getString("isExistDe").equals("true")) {
				if (AcitivityDriverDetect.slot1Filled == 0) {
					AcitivityDriverDetect.slot1Filled = 1;
					activity.slot1Icon.setImageDrawable(activity.getResources().getDrawable(
							R.drawable.check_de));
				} else if (AcitivityDriverDetect.slot2Filled == 0) {
					AcitivityDriverDetect.slot2Filled = 1;
					activity.slot2Icon.setImageDrawable(activity.getResources().getDrawable(
							R.drawable.check_de));
				} else if (AcitivityDriverDetect.slot3Filled == 0) {
					AcitivityDriverDetect.slot3Filled = 1;
					activity.slot3Icon.setImageDrawable(activity.getResources().getDrawable(
							R.drawable.check_de));
				} else if (AcitivityDriverDetect.slot4Filled == 0) {
					AcitivityDriverDetect.slot4Filled = 1;
					activity.slot4Icon.setImageDrawable(activity.getResources().getDrawable(
							R.drawable.check_de));
				}
			}

			if (bundle.getString("isExistPh").equals("true")) {
				if (AcitivityDriverDetect.slot1Filled == 0) {
					AcitivityDriverDetect.slot1Filled = 1;
					activity.slot1Icon.setImageDrawable(activity.getResources().getDrawable(
							R.drawable.check_mobile));
				} else if (AcitivityDriverDetect.slot2Filled == 0) {
					AcitivityDriverDetect.slot2Filled = 1;
					activity.slot2Icon.setImageDrawable(activity.getResources().getDrawable(
							R.drawable.check_mobile));
				} else if (AcitivityDriverDetect.slot3Filled == 0) {
					AcitivityDriverDetect.slot3Filled = 1;
					activity.slot3Icon.setImageDrawable(activity.getResources().getDrawable(
							R.drawable.check_mobile));
				} else if (AcitivityDriverDetect.slot4Filled == 0) {
					AcitivityDriverDetect.slot4Filled = 1;
					activity.slot4Icon.setImageDrawable(activity.getResources().getDrawable(
							R.drawable.check_mobile));
				}
			}
			// The popup is dismissed only here, so code 12 is what ends the loading display.
			activity.hidePopup();
			break;
		case 13:
			// obj is shown as given; a null obj clears the label.
			activity.progressLabel.setText((String) msg.obj);
			break;
		default:  
			break;
		}  
		  
	}
 
	/**
	 * super() ties the handler to the looper of the constructing thread; the activity creates it
	 * while initialising its fields, on the main thread.
	 */
	DetectHandler(AcitivityDriverDetect parent) {
		super();
		activity = parent;
	}
}
