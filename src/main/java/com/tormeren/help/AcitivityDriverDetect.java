/*
 * Runs a driver check screen. onCreate builds a full-screen layout and a loading popup, gives a
 * TestController the popup's layout and a touch image view, and routes the controller's messages
 * to a DetectHandler. One second after creation an AutoClickRunnable clicks the check button. Its
 * CheckClickListener then resets the indicators, shows the popup and starts the controller's
 * sequence, and DetectHandler writes the results back into the fields declared here. The install
 * button opens MainActivity. Gamepad A and B presses are rewritten to centre and back before
 * normal dispatch.
 */
package com.tormeren.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormeren.app.motiontest.TestController;
import com.tormeren.common.ScreenMetrics;
import com.tormeren.common.TVButton;
import com.tormeren.common.TVImageView;
import com.tormeren.common.TVRelativeLayout;
import com.tormeren.common.TVTextView;
import com.tormeren.drivermanage.MainActivity;
import com.game.motionelf.R;

public class AcitivityDriverDetect extends Activity implements View.OnClickListener {
	Context context;
	TestController detector;
	/**
	 * Created in initLoadingPopup; showPopup and hidePopup dereference it, so they must not be
	 * called before that.
	 */
	private PopupWindow loadingPopup;
	View loadingView;
	View checkView;
	RelativeLayout loadingLayout;
	TVTextView loadingText;
	
	/**
	 * Sends the single string extra "type" = "install" to MainActivity; this activity is not
	 * finished, so going back returns here.
	 */
	public void startInstallActivity(){
		Intent intent = new Intent(this, MainActivity.class);
		Bundle extras = new Bundle();
		extras.putString("type", "install");
		intent.putExtras(extras);
		this.startActivity(intent);
	}
	
	/**
	 * detector is only assigned in onCreate, so calling this earlier would dereference null.
	 */
	public void setDetectHandler(Handler handler){
		detector.setHandler(handler);
	}
	
	/**
	 * loadingText belongs to the popup content, so this needs initLoadingPopup to have run.
	 */
	public void setLoadingText(String text){
		loadingText.setText(text);
	}
	
	/**
	 * Inflates two views: loading_layout becomes the popup content, sized to fill the window, and
	 * a separate inflation of activity_main_check, distinct from the one setContentView creates,
	 * is kept only as the anchor for showAtLocation. loadingLayout is taken from the popup content
	 * and later handed to TestController.
	 */
	public void initLoadingPopup()
	{
		LayoutInflater inflater = LayoutInflater.from(this);  
		checkView = inflater.inflate(R.layout.activity_main_check, null);
		loadingView = inflater.inflate(R.layout.loading_layout, null);
		loadingLayout = (TVRelativeLayout) loadingView.findViewById(R.id.Layout_loadingmap);
		loadingText = (TVTextView) loadingView.findViewById(R.id.dialog_tv_textview);
		loadingPopup = new PopupWindow(loadingView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Being focusable lets the popup take key input while it is showing.
		loadingPopup.setTouchable(true);
		loadingPopup.setFocusable(true);	
	}
	

	public void showPopup(){
		// Centred horizontally with zero offsets; with MATCH_PARENT in both directions the popup
		// covers the window.
		loadingPopup.showAtLocation(checkView, Gravity.CENTER_HORIZONTAL,
				0,0);
	}
	
	public void hidePopup(){
		loadingPopup.dismiss();
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int code = event.getKeyCode();

		if (code==KeyEvent.KEYCODE_BUTTON_A){
			return super.dispatchKeyEvent(new KeyEvent(event.getAction(),  KeyEvent.KEYCODE_DPAD_CENTER));
		}else if (code==KeyEvent.KEYCODE_BUTTON_B){
			return super.dispatchKeyEvent(new KeyEvent(event.getAction(),  KeyEvent.KEYCODE_BACK));
		}else{
			return super.dispatchKeyEvent(event);
		}
	}


	/**
	 * Occupancy flags for the four device icon slots, where 0 means empty and 1 means filled.
	 * Because they are static, every instance shares them; CheckClickListener and DetectHandler
	 * both reset them to 0.
	 */
	static int slot1Filled=0; 
	static int slot2Filled=0; 
	static int slot3Filled=0; 
	static int slot4Filled=0; 

	TextView statusView;
	TVImageView slot1Icon;
	TVImageView slot2Icon;
	TVImageView slot3Icon;
	TVImageView slot4Icon;
	TVImageView motionIcon;
	TVImageView touchIcon;
	TVTextView motionLabel;
	TVTextView touchLabel;
	TVTextView progressLabel;
	TVButton installButton;
	/**
	 * Reset to an empty string in onCreate and rebuilt by DetectHandler when the device info
	 * message arrives.
	 */
	static String deviceInfo;

	TVButton checkButton; 
	/**
	 * Created on the main thread while the activity is constructed; used only to delay the first
	 * automatic click.
	 */
	public Handler handler = new Handler();
	public Runnable autoClickTask = new AutoClickRunnable(this);
	/**
	 * Receives the detector's progress and result messages once setDetectHandler passes it on in
	 * onCreate.
	 */
	public Handler detectHandler = new DetectHandler(this);
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initLoadingPopup();
		// requestWindowFeature must come before setContentView, which adds the content; the
		// fullscreen flag is set here too, before the layout appears.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Display metrics are read and passed to ScreenMetrics before setContentView inflates the
		// main layout.
		ScreenMetrics.initDisplay(dm);

		deviceInfo = "";
		setContentView(R.layout.activity_main_check);
		context = this; 
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.help_check);
		
		ImageView touchView = (ImageView) findViewById(R.id.check_touch);
		motionIcon = (TVImageView) findViewById(R.id.imageView3);
		touchIcon = (TVImageView) findViewById(R.id.imageView4);
		slot1Icon = (TVImageView) findViewById(R.id.imageView6);
		slot2Icon = (TVImageView) findViewById(R.id.imageView7);
		slot3Icon = (TVImageView) findViewById(R.id.imageView8);
		slot4Icon = (TVImageView) findViewById(R.id.imageView9);
		motionLabel = (TVTextView) findViewById(R.id.textView2);
		touchLabel = (TVTextView) findViewById(R.id.textView3);
		progressLabel = (TVTextView) findViewById(R.id.textView8);
		checkButton = (TVButton) findViewById(R.id.Button1);
		checkButton.setOnClickListener(new CheckClickListener(this));

		// loadingLayout comes from the popup content, so initLoadingPopup must run before this, as
		// it does at the top of onCreate.
		detector = new TestController(context,loadingLayout,touchView); 
		
		// The detector reports through detectHandler, so results are applied by DetectHandler.
		setDetectHandler(detectHandler);
		statusView = (TextView) findViewById(R.id.textViewStatus);
		installButton = (TVButton) findViewById(R.id.Button2);
		
		installButton.setOnClickListener(new InstallClickListener(this));

		// start the first check automatically after a second
		handler.postDelayed(autoClickTask, 1000);
	}

	/**
	 * Required by View.OnClickListener but empty; each button has its own listener object instead.
	 */
	@Override
	public void onClick(View v) {
	}
}
