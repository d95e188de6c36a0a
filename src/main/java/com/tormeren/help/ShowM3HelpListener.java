/*
 * When clicked, opens ActivityHelpGpadPopup with howtostart set to "m3". That screen matches the
 * extra by suffix and shows two help pages for it.
 */
package com.tormeren.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class ShowM3HelpListener implements View.OnClickListener {
	final ActivityHelpGpad gpad;

	ShowM3HelpListener(ActivityHelpGpad parent) {
		gpad = parent;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(gpad, ActivityHelpGpadPopup.class);
		Bundle extras = new Bundle();
		extras.putString("howtostart", "m3");
		intent.putExtras(extras);
		gpad.startActivity(intent);
	}
}
