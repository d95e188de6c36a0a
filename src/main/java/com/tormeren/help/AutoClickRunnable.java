/*
 * When posted, clicks the detection screen's check button, starting a check without user input.
 */
package com.tormeren.help;

class AutoClickRunnable implements Runnable {
	final AcitivityDriverDetect activity;

	AutoClickRunnable(AcitivityDriverDetect parent) {
		activity = parent;
	}

	@Override
	public void run() {
		activity.checkButton.performClick();
	}
}
