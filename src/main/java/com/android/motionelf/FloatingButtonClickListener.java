/*
 * Passes each click on a menu button's icon to FloatingButton.onClick, which toggles button 0 and
 * dispatches its index.
 */
package com.android.motionelf;

import android.view.View;

class FloatingButtonClickListener implements View.OnClickListener {
	final FloatingButton button;

	FloatingButtonClickListener(FloatingButton button) {
		this.button = button;
	}

	@Override
	public void onClick(View view) {
		button.onClick();
	}
}
