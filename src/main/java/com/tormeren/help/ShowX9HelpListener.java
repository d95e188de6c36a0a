/*
 * When clicked, opens ActivityHelpGpadPopup with howtostart set to "x9". That screen matches the
 * extra by suffix and shows three help pages for it.
 */
package com.tormeren.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class ShowX9HelpListener implements View.OnClickListener {
	final ActivityHelpGpad gpad;

	ShowX9HelpListener(ActivityHelpGpad parent) {
		gpad = parent;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(gpad, ActivityHelpGpadPopup.class);
		Bundle extras = new Bundle();
		extras.putString("howtostart", "x9");
		intent.putExtras(extras);
		gpad.startActivity(intent);
	}
}
