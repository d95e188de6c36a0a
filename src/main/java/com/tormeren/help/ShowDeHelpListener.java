/*
 * When clicked, opens ActivityHelpGpadPopup with howtostart set to "de". That screen matches the
 * extra by suffix and shows two help pages for it.
 */
package com.tormeren.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class ShowDeHelpListener implements View.OnClickListener {
	final ActivityHelpGpad gpad;

	ShowDeHelpListener(ActivityHelpGpad parent) {
		gpad = parent;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(gpad, ActivityHelpGpadPopup.class);
		Bundle extras = new Bundle();
		extras.putString("howtostart", "de");
		intent.putExtras(extras);
		gpad.startActivity(intent);
	}
}
