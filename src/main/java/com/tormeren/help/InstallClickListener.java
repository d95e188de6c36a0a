/*
 * When clicked, calls the detection screen's startInstallActivity, which opens MainActivity with
 * the install type.
 */
package com.tormeren.help;

import android.view.View;

class InstallClickListener implements View.OnClickListener {
	final AcitivityDriverDetect activity;

	InstallClickListener(AcitivityDriverDetect parent) {
		activity = parent;
	}

	@Override
	public void onClick(View v) {
		activity.startInstallActivity();
	}
}
