/*
 * Shows a help menu of four image buttons. Each click starts ActivityHelpGpadPopup with a
 * howtostart extra of x9, m3, de or ph, set by the matching Show...HelpListener. Gamepad A and B
 * are translated to centre and back before dispatch.
 */
package com.tormeren.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.tormeren.common.TVImageView;
import com.game.motionelf.R;

public class ActivityHelpGpad extends Activity {
	TVImageView x9Button;
	TVImageView m3Button;
	TVImageView deButton;
	TVImageView phButton;


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int code = event.getKeyCode();

		if (code == KeyEvent.KEYCODE_BUTTON_A) {
			return super.dispatchKeyEvent(new KeyEvent(event.getAction(), KeyEvent.KEYCODE_DPAD_CENTER));
		} else if (code == KeyEvent.KEYCODE_BUTTON_B) {
			return super.dispatchKeyEvent(new KeyEvent(event.getAction(), KeyEvent.KEYCODE_BACK));
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		x9Button = (TVImageView)findViewById(R.id.ImageView1_up);
		m3Button = (TVImageView)findViewById(R.id.ImageView2_up);
		deButton = (TVImageView)findViewById(R.id.ImageView3_up);
		phButton = (TVImageView)findViewById(R.id.ImageView4_up);

		x9Button.setOnClickListener(new ShowX9HelpListener(this));
		
		m3Button.setOnClickListener(new ShowM3HelpListener(this));
		
		deButton.setOnClickListener(new ShowDeHelpListener(this));
		
		phButton.setOnClickListener(new ShowPhHelpListener(this));
	}
}
