/*
 * Starts a detection run. It dims both result icons, zeroes the four static slot flags and puts a
 * waiting message in the status view. It then shows the loading popup and calls the controller's
 * startSequence, and DetectHandler applies the messages that follow.
 */
package com.tormeren.help;

import android.view.View;

import com.game.motionelf.R;

class CheckClickListener implements View.OnClickListener {
	final AcitivityDriverDetect activity;

	CheckClickListener(AcitivityDriverDetect parent) {
		activity = parent;
	}

	@Override
	public void onClick(View v) {
		activity.motionIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.check_unlight));
		activity.touchIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.check_unlight));
		AcitivityDriverDetect.slot1Filled = 0;
		AcitivityDriverDetect.slot2Filled = 0;
		AcitivityDriverDetect.slot3Filled = 0;
		AcitivityDriverDetect.slot4Filled = 0;
		activity.statusView.setText("\u6b63\u5728\u68c0\u6d4b\uff0c\u8bf7\u7a0d\u540e...");
		activity.showPopup();
		activity.detector.startSequence();
	}
}
