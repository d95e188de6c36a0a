/*
 * When clicked, opens ActivityHelpGpadPopup with howtostart set to "ph". That screen matches the
 * extra by suffix and shows a single help page for it.
 */
package com.tormeren.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class ShowPhHelpListener implements View.OnClickListener {
	final ActivityHelpGpad gpad;

	ShowPhHelpListener(ActivityHelpGpad parent) {
		gpad = parent;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(gpad, ActivityHelpGpadPopup.class);
		Bundle extras = new Bundle();
		extras.putString("howtostart", "ph");
		intent.putExtras(extras);
		gpad.startActivity(intent);
	}
}
