/*
 * Builds two help panels as system overlay windows, helpView for X9 and gamepad modes and
 * helpViewM3 for M3 mode, plus 20 key-picture overlays, all sized by MotionHelper scales. The
 * constructor must run setupViews and then initKeyPics before any other method, since every later
 * method reads the inflated views or the picture arrays. resetHelpViews clears every picture, line
 * and label, then lays out the current mode's panel from ConfigManager entries and places each
 * key's picture at its slot. Picture reloads report back through
 * FloatingWindow.instance.profileHandler.
 */
package com.android.motionelf;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.motionelf.R;

public class HelpOverlay {

	private WindowManager windowManager;

	public Context context;
	/**
	 * Panel shown in X9 and gamepad modes; it holds line views 1 to 16 and text views 0 to 16.
	 */
	View helpView;
	View helpViewM3;
	/**
	 * Key pictures indexed by slot, parallel to keyPicPositions; M3 uses slots 0 to 14 and X9 all
	 * 20, and slots 14 and 19 are also taken by the analog-axis picture.
	 */
	private ImageView[] keyPics = new ImageView[20];
	/**
	 * Overlay window for the picture with the same index, used to move it on screen.
	 */
	private OverlayWindow[] keyPicPositions = new OverlayWindow[20];

	/**
	 * Holds the latest instance created, the running service's.
	 */
	public static HelpOverlay instance = null;

	/**
	 * The instance is assigned before any view is built, so it is already set even if setupViews
	 * throws.
	 */
	public HelpOverlay(Context context) {
		this.context = context;
		HelpOverlay.instance = this;
		setupViews();
		initKeyPics();
	}

	/**
	 * Inflates both panels and adds them with the same layout params, so they overlap, centred on
	 * screen; both start INVISIBLE so that setHelpVisible decides which one appears.
	 */
	public void setupViews() {
		helpView = View.inflate(this.context, R.layout.service_help, null);
		helpViewM3 = View.inflate(this.context, R.layout.service_help_m3, null);

		this.windowManager = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
		params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.gravity = Gravity.CENTER;

		// The cast covers the whole difference: with screenHeight 1080 and imageScale 1.5 the
		// height is 1080 - 120 = 960 and the width is 1110 * 1.5 = 1665.
		params.height = (int) (MotionHelper.screenHeight - 80.0f
				* MotionHelper.imageScale);
		params.width = (int) (1110.0f * MotionHelper.imageScale);

		params.format = PixelFormat.TRANSPARENT;

		// Both views are added before scaling; the scale helpers then edit the attached params
		// objects in place without calling setLayoutParams.
		this.windowManager.addView(helpView, params);
		this.windowManager.addView(helpViewM3, params);
		// Each scale call multiplies the view's current params, so a given view must be scaled
		// only once; the M3 panel has fewer lines and texts, so its list stops at 9.
		scaleImageView(helpView, R.id.imageView1);
		scaleImageView(helpView, R.id.imageView2);
		scaleImageView(helpView, R.id.lineView1);
		scaleImageView(helpView, R.id.lineView2);
		scaleImageView(helpView, R.id.lineView3);
		scaleImageView(helpView, R.id.lineView4);
		scaleImageView(helpView, R.id.lineView5);
		scaleImageView(helpView, R.id.lineView6);
		scaleImageView(helpView, R.id.lineView7);
		scaleImageView(helpView, R.id.lineView8);
		scaleImageView(helpView, R.id.lineView9);
		scaleImageView(helpView, R.id.lineView10);
		scaleImageView(helpView, R.id.lineView11);
		scaleImageView(helpView, R.id.lineView12);
		scaleImageView(helpView, R.id.lineView13);
		scaleImageView(helpView, R.id.lineView14);
		scaleImageView(helpView, R.id.lineView15);
		scaleImageView(helpView, R.id.lineView16);
		scaleTextView(helpView, R.id.textView0);
		scaleTextView(helpView, R.id.textView1);
		scaleTextView(helpView, R.id.textView2);
		scaleTextView(helpView, R.id.textView3);
		scaleTextView(helpView, R.id.textView4);
		scaleTextView(helpView, R.id.textView5);
		scaleTextView(helpView, R.id.textView6);
		scaleTextView(helpView, R.id.textView7);
		scaleTextView(helpView, R.id.textView8);
		scaleTextView(helpView, R.id.textView9);
		scaleTextView(helpView, R.id.textView10);
		scaleTextView(helpView, R.id.textView11);
		scaleTextView(helpView, R.id.textView12);
		scaleTextView(helpView, R.id.textView13);
		scaleTextView(helpView, R.id.textView14);
		scaleTextView(helpView, R.id.textView15);
		scaleTextView(helpView, R.id.textView16);
		scaleTextView(helpView, R.id.textViewVersion);
		scaleTextView(helpView, R.id.textViewName);

		scaleImageView(helpViewM3, R.id.imageView1);
		scaleImageView(helpViewM3, R.id.imageView2);
		scaleImageView(helpViewM3, R.id.lineView1);
		scaleImageView(helpViewM3, R.id.lineView2);
		scaleImageView(helpViewM3, R.id.lineView3);
		scaleImageView(helpViewM3, R.id.lineView4);
		scaleImageView(helpViewM3, R.id.lineView5);
		scaleImageView(helpViewM3, R.id.lineView6);
		scaleImageView(helpViewM3, R.id.lineView7);
		scaleImageView(helpViewM3, R.id.lineView8);
		scaleImageView(helpViewM3, R.id.lineView9);
		scaleTextView(helpViewM3, R.id.textView0);
		scaleTextView(helpViewM3, R.id.textView1);
		scaleTextView(helpViewM3, R.id.textView2);
		scaleTextView(helpViewM3, R.id.textView3);
		scaleTextView(helpViewM3, R.id.textView4);
		scaleTextView(helpViewM3, R.id.textView5);
		scaleTextView(helpViewM3, R.id.textView6);
		scaleTextView(helpViewM3, R.id.textView7);
		scaleTextView(helpViewM3, R.id.textView8);
		scaleTextView(helpViewM3, R.id.textView9);
		scaleTextView(helpViewM3, R.id.textViewVersion);
		scaleTextView(helpViewM3, R.id.textViewName);

		((TextView) helpView.findViewById(R.id.textViewVersion))
				.setText("星云控制台 5.6");
		((TextView) helpView.findViewById(R.id.textViewVersion))
				.setTextSize(14.0f * MotionHelper.uiScale);
		((TextView) helpViewM3.findViewById(R.id.textViewVersion))
				.setText("星云控制台 5.6");
		((TextView) helpViewM3.findViewById(R.id.textViewVersion))
				.setTextSize(14.0f * MotionHelper.uiScale);

		// These run after the version text size of 14 * uiScale has replaced the 20 * uiScale set
		// by scaleTextView; the panels stay hidden until setHelpVisible shows the one for the
		// current mode.
		helpView.setVisibility(View.INVISIBLE);
		helpViewM3.setVisibility(View.INVISIBLE);
	}

	/**
	 * Loads M3 pictures into slots 0 to 14 only, matching the 15-slot limit in layoutM3Keys, so
	 * slots 15 to 19 keep their previous image. FloatingWindow.instance must be set, because the
	 * method ends by posting message 0 to its profileHandler.
	 */
	public void reloadKeyPics() {
		for (int i = 0; i < 15; i++) {
			MotionHelper.setImageFromAssets(this.context.getResources(),
					keyPics[i], MotionHelper.m3KeyImages[i]);
		}

		FloatingWindow.instance.profileHandler.sendEmptyMessage(0);
	}

	/**
	 * Loads all 20 X9 pictures and picks the help image on helpView by controller type: de_help
	 * for Mode.DE and x9_help for any other value. helpViewM3 is not touched.
	 */
	public void refreshKeyPics(int type) {
		for (int i = 0; i < 20; i++) {
			MotionHelper.setImageFromAssets(this.context.getResources(),
					keyPics[i], MotionHelper.x9KeyImages[i]);
		}

		if (type == Mode.DE) {
			((ImageView) helpView.findViewById(R.id.imageView2))
					.setImageResource(R.drawable.de_help);
		} else {
			((ImageView) helpView.findViewById(R.id.imageView2))
					.setImageResource(R.drawable.x9_help);
		}

		FloatingWindow.instance.profileHandler.sendEmptyMessage(0);
	}

	/**
	 * Maps line numbers 1 to 16 to helpView's line views; any other number, 0 included, is ignored
	 * without error.
	 */
	public void setLineVisibility(int line, int visible) {
		switch (line) {
		case 1: {
			((ImageView) helpView.findViewById(R.id.lineView1)).setVisibility(visible);
			break;
		}
		case 2: {
			((ImageView) helpView.findViewById(R.id.lineView2)).setVisibility(visible);
			break;
		}
		case 3: {
			((ImageView) helpView.findViewById(R.id.lineView3)).setVisibility(visible);
			break;
		}
		case 4: {
			((ImageView) helpView.findViewById(R.id.lineView4)).setVisibility(visible);
			break;
		}
		case 5: {
			((ImageView) helpView.findViewById(R.id.lineView5)).setVisibility(visible);
			break;
		}
		case 6: {
			((ImageView) helpView.findViewById(R.id.lineView6)).setVisibility(visible);
			break;
		}
		case 7: {
			((ImageView) helpView.findViewById(R.id.lineView7)).setVisibility(visible);
			break;
		}
		case 8: {
			((ImageView) helpView.findViewById(R.id.lineView8)).setVisibility(visible);
			break;
		}
		case 9: {
			((ImageView) helpView.findViewById(R.id.lineView9)).setVisibility(visible);
			break;
		}
		case 10:
			((ImageView) helpView.findViewById(R.id.lineView10)).setVisibility(visible);
			break;
		case 11:
			((ImageView) helpView.findViewById(R.id.lineView11)).setVisibility(visible);
			break;
		case 12:
			((ImageView) helpView.findViewById(R.id.lineView12)).setVisibility(visible);
			break;
		case 13:
			((ImageView) helpView.findViewById(R.id.lineView13)).setVisibility(visible);
			break;
		case 14:
			((ImageView) helpView.findViewById(R.id.lineView14)).setVisibility(visible);
			break;
		case 15:
			((ImageView) helpView.findViewById(R.id.lineView15)).setVisibility(visible);
			break;
		case 16:
			((ImageView) helpView.findViewById(R.id.lineView16)).setVisibility(visible);
			break;
		}
	}

	/**
	 * Maps ids 0 to 16 to helpView's text views, where textView0 holds the package name. Other ids
	 * are ignored, so the id 17 passed by resetHelpViews does nothing.
	 */
	public void setTextViewText(int id, String text) {
		switch (id) {
		case 0: {
			((TextView) helpView
					.findViewById(R.id.textView0))
					.setText(text);
			break;
		}
		case 1: {
			((TextView) helpView
					.findViewById(R.id.textView1))
					.setText(text);
			break;
		}
		case 2: {
			((TextView) helpView
					.findViewById(R.id.textView2))
					.setText(text);
			break;
		}
		case 3: {
			((TextView) helpView
					.findViewById(R.id.textView3))
					.setText(text);
			break;
		}
		case 4: {
			((TextView) helpView
					.findViewById(R.id.textView4))
					.setText(text);
			break;
		}
		case 5: {
			((TextView) helpView
					.findViewById(R.id.textView5))
					.setText(text);
			break;
		}
		case 6: {
			((TextView) helpView
					.findViewById(R.id.textView6))
					.setText(text);
			break;
		}
		case 7: {
			((TextView) helpView
					.findViewById(R.id.textView7))
					.setText(text);
			break;
		}
		case 8: {
			((TextView) helpView
					.findViewById(R.id.textView8))
					.setText(text);
			break;
		}
		case 9: {
			((TextView) helpView
					.findViewById(R.id.textView9))
					.setText(text);
			break;
		}
		case 10:
			((TextView) helpView
					.findViewById(R.id.textView10))
					.setText(text);
			break;
		case 11:
			((TextView) helpView
					.findViewById(R.id.textView11))
					.setText(text);
			break;
		case 12:
			((TextView) helpView
					.findViewById(R.id.textView12))
					.setText(text);
			break;
		case 13:
			((TextView) helpView
					.findViewById(R.id.textView13))
					.setText(text);
			break;
		case 14:
			((TextView) helpView
					.findViewById(R.id.textView14))
					.setText(text);
			break;
		case 15:
			((TextView) helpView
					.findViewById(R.id.textView15))
					.setText(text);
			break;
		case 16:
			((TextView) helpView
					.findViewById(R.id.textView16))
					.setText(text);
			break;
		}
	}

	/**
	 * Scales the margins by uiScale but the width only for textView0, and never the height; the
	 * text size is set to 20 * uiScale outright rather than scaled. The view's parent must be a
	 * RelativeLayout, or the cast throws ClassCastException.
	 */
	public void scaleTextView(View parent, int viewId) {
		TextView view = (TextView) parent.findViewById(viewId);
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		if (viewId == R.id.textView0)
			p.width = (int) (p.width * MotionHelper.uiScale);
		p.leftMargin = (int) (p.leftMargin * MotionHelper.uiScale);
		p.rightMargin = (int) (p.rightMargin * MotionHelper.uiScale);
		p.topMargin = (int) (p.topMargin * MotionHelper.uiScale);
		p.bottomMargin = (int) (p.bottomMargin * MotionHelper.uiScale);
		view.setTextSize(20.0f * MotionHelper.uiScale);
	}

	/**
	 * Hiding always hides both panels; showing reveals only the current mode's panel, checking M3
	 * first, and does not hide the other one. When no mode matches, nothing changes.
	 */
	public void setHelpVisible(boolean visible) {
		if (!visible) {
			helpViewM3.setVisibility(View.INVISIBLE);
			helpView.setVisibility(View.INVISIBLE);
		} else if (MotionHelper.isM3Mode()) {
			helpViewM3.setVisibility(View.VISIBLE);
		} else if (MotionHelper.isX9Mode() || MotionHelper.isGamepadMode()) {
			helpView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Creates one overlay window and one image per slot, each showing the placeholder picture and
	 * kept invisible until a layout method reveals it. This must complete before any layout or
	 * picture reload, since those index these arrays.
	 */
	public void initKeyPics() {
		for (int i = 0; i < 20; i++) {
			keyPicPositions[i] = new OverlayWindow();
			keyPics[i] = new ImageView(context);
			keyPicPositions[i].showSystemOverlay(context, keyPics[i]);
			MotionHelper.setImageFromAssets(this.context.getResources(),
					keyPics[i], "KeyPic/na.png");
			keyPics[i].setVisibility(View.INVISIBLE);
		}
	}

	public void setM3LineVisibility(int line, int visible) {
		switch (line) {
		case 1: {
			((ImageView) helpViewM3.findViewById(R.id.lineView1)).setVisibility(visible);
			break;
		}
		case 2: {
			((ImageView) helpViewM3.findViewById(R.id.lineView2)).setVisibility(visible);
			break;
		}
		case 3: {
			((ImageView) helpViewM3.findViewById(R.id.lineView3)).setVisibility(visible);
			break;
		}
		case 4: {
			((ImageView) helpViewM3.findViewById(R.id.lineView4)).setVisibility(visible);
			break;
		}
		case 5: {
			((ImageView) helpViewM3.findViewById(R.id.lineView5)).setVisibility(visible);
			break;
		}
		case 6: {
			((ImageView) helpViewM3.findViewById(R.id.lineView6)).setVisibility(visible);
			break;
		}
		case 7: {
			((ImageView) helpViewM3.findViewById(R.id.lineView7)).setVisibility(visible);
			break;
		}
		case 8: {
			((ImageView) helpViewM3.findViewById(R.id.lineView8)).setVisibility(visible);
			break;
		}
		case 9:
			((ImageView) helpViewM3.findViewById(R.id.lineView9)).setVisibility(visible);
			break;
		}
	}

	/**
	 * Only ids 0 to 9 exist here; higher ids are ignored.
	 */
	public void setM3TextViewText(int id, String text) {
		switch (id) {
		case 0: {
			((TextView) helpViewM3
					.findViewById(R.id.textView0))
					.setText(text);
			break;
		}
		case 1: {
			((TextView) helpViewM3
					.findViewById(R.id.textView1))
					.setText(text);
			break;
		}
		case 2: {
			((TextView) helpViewM3
					.findViewById(R.id.textView2))
					.setText(text);
			break;
		}
		case 3: {
			((TextView) helpViewM3
					.findViewById(R.id.textView3))
					.setText(text);
			break;
		}
		case 4: {
			((TextView) helpViewM3
					.findViewById(R.id.textView4))
					.setText(text);
			break;
		}
		case 5: {
			((TextView) helpViewM3
					.findViewById(R.id.textView5))
					.setText(text);
			break;
		}
		case 6: {
			((TextView) helpViewM3
					.findViewById(R.id.textView6))
					.setText(text);
			break;
		}
		case 7: {
			((TextView) helpViewM3
					.findViewById(R.id.textView7))
					.setText(text);
			break;
		}
		case 8: {
			((TextView) helpViewM3
					.findViewById(R.id.textView8))
					.setText(text);
			break;
		}
		case 9:
			((TextView) helpViewM3
					.findViewById(R.id.textView9))
					.setText(text);
			break;
		}
	}

	public void scaleImageView(View parent, int viewId) {
		ImageView view = (ImageView) parent.findViewById(viewId);
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		p.width = (int) (p.width * MotionHelper.uiScale);
		p.height = (int) (p.height * MotionHelper.uiScale);
		p.leftMargin = (int) (p.leftMargin * MotionHelper.uiScale);
		p.rightMargin = (int) (p.rightMargin * MotionHelper.uiScale);
		p.topMargin = (int) (p.topMargin * MotionHelper.uiScale);
		p.bottomMargin = (int) (p.bottomMargin * MotionHelper.uiScale);
	}

	/**
	 * Reads every ConfigManager entry of kind M3, places its picture and writes its label onto
	 * helpViewM3. hover only controls whether pictures are shown; when it is false they are moved
	 * but keep their visibility, which is hidden after resetHelpViews.
	 */
	public void layoutM3Keys(boolean hover) {
		for (int keyIndex = 0; keyIndex < ConfigManager.instance.entries.size(); keyIndex++)
		{
			KeyItem key = ConfigManager.instance.entries.get(keyIndex);
			if (key.kind != EventKind.M3) {
				continue;
			}
			// Keeps the low six bits, 0 to 63, so a slot of 70 becomes 6. Slots 15 and up have no
			// M3 picture and are skipped, labels included.
			int slot = key.slot & 63;
			if (slot >= 15) {
				continue;
			}
			// Only key codes 1, 21 and 11 to 14 get a picture at their own slot.
			if (key.keyCode == 1 || key.keyCode == 21 || (key.keyCode >= 11 && key.keyCode <= 14))
			{
				// X uses screenWidth but Y uses viewHeight, and each term is truncated separately:
				// relX 0.5 on a 1920-pixel width gives 960, an offset of -40 at imageScale 1.5
				// gives -60, so absX is 900.
				int absX = (int) (key.relX * MotionHelper.screenWidth)
						+ (int) (MotionHelper.m3ImageOffsetX[slot] * MotionHelper.imageScale);
				int absY = (int) (key.relY * MotionHelper.viewHeight)
						+ (int) (MotionHelper.m3ImageOffsetY[slot] * MotionHelper.imageScale);
				keyPicPositions[slot].moveTo(absX, absY);
				if (hover) {
					keyPics[slot].setVisibility(View.VISIBLE);
				}
			}
			// Key code 15 always uses slot 0's picture and offsets, whatever its own slot, so it
			// shares slot 0 with any other key there and the later entry wins.
			if (key.keyCode == 15) {
				int absX = (int) (key.relX * MotionHelper.screenWidth)
						+ (int) (MotionHelper.m3ImageOffsetX[0] * MotionHelper.imageScale);
				int absY = (int) (key.relY * MotionHelper.viewHeight)
						+ (int) (MotionHelper.m3ImageOffsetY[0] * MotionHelper.imageScale);
				keyPicPositions[0].moveTo(absX, absY);
				if (hover) {
					keyPics[0].setVisibility(View.VISIBLE);
				}
			}
			// A negative mapped id means the slot has no label.
			if (key.label != null && slot < MotionHelper.m3LabelIds.length) {
				int labelId = MotionHelper.m3LabelIds[slot];
				if (labelId >= 0) {
					// A mapped id of 0 writes to textView0, which the package name set below
					// overwrites; ids above 9 are ignored.
					setM3TextViewText(labelId, key.label);
					setM3LineVisibility(labelId, View.VISIBLE);
				}
			}
		}
		// This runs after the loop, so the analog-axis picture replaces any key placed in slot 14
		// and is shown even when hover is false; it sits 50 * imageScale above the axis point,
		// which is 75 pixels at scale 1.5.
		if (AnalogAxis.active) {
			int axisX = AnalogAxis.x;
			int axisY = (int) (AnalogAxis.y - 50.0f * MotionHelper.imageScale);
			this.keyPicPositions[14].moveTo(axisX, axisY);
			this.keyPics[14].setVisibility(View.VISIBLE);
		}
		// Written after the loop, so textView0 always ends up holding the package name.
		setM3TextViewText(0, Profile.currentPackage);
		// configProvider must not be null; an empty value clears the provider line.
		if (!Profile.configProvider.equals("")) {
			((TextView) helpViewM3.findViewById(R.id.textViewName)).setText("配置提供者：" + Profile.configProvider);
		} else {
			((TextView) helpViewM3.findViewById(R.id.textViewName)).setText("");
		}
	}

	/**
	 * Works like layoutM3Keys but for X9 entries, helpView and up to 20 slots.
	 */
	public void layoutX9Keys(boolean hover) {
		// Entries are read in list order, so when two entries share a slot the later one moves the
		// picture last; slot 19 also carries the axis picture below.
		for (int keyIndex = 0; keyIndex < ConfigManager.instance.entries.size(); keyIndex++)
		{
			KeyItem key = ConfigManager.instance.entries.get(keyIndex);
			if (key.kind != EventKind.X9) {
				continue;
			}
			int slot = key.slot & 63;
			if (slot >= 20) {
				continue;
			}
			// Disabled keys get no picture but still label their line
			if (key.enabled && (key.keyCode == 1 || key.keyCode == 21 || key.keyCode == 27 ||
					(key.keyCode >= 11 && key.keyCode <= 14) ||
					key.keyCode == 22 || key.keyCode == 23 || key.keyCode == 28)) {
				// Same per-term truncation as layoutM3Keys, using the X9 offsets.
				int absX = (int) (key.relX * MotionHelper.screenWidth)
						+ (int) (MotionHelper.x9ImageOffsetX[slot] * MotionHelper.imageScale);
				int absY = (int) (key.relY * MotionHelper.viewHeight)
						+ (int) (MotionHelper.x9ImageOffsetY[slot] * MotionHelper.imageScale);
				keyPicPositions[slot].moveTo(absX, absY);
				if (hover) {
					keyPics[slot].setVisibility(View.VISIBLE);
				}
			}
			// Labels map through x9LabelIds to helpView ids, and only ids 1 to 16 have a line to
			// show.
			if (key.label != null && slot < MotionHelper.x9LabelIds.length) {
				int labelId = MotionHelper.x9LabelIds[slot];
				if (labelId >= 0) {
					setTextViewText(labelId, key.label);
					setLineVisibility(labelId, View.VISIBLE);
				}
			}
		}
		// Slot 19 holds the X9 axis picture, which is shown whatever hover is and overrides any
		// key in that slot.
		if (AnalogAxis.active) {
			int axisX = AnalogAxis.x;
			int axisY = (int) (AnalogAxis.y - 50.0f * MotionHelper.imageScale);
			keyPicPositions[19].moveTo(axisX, axisY);
			keyPics[19].setVisibility(View.VISIBLE);
		}
		setTextViewText(0, Profile.currentPackage);
		if (!Profile.configProvider.equals("")) {
			((TextView) helpView.findViewById(R.id.textViewName)).setText("配置提供者：" + Profile.configProvider);
		} else {
			((TextView) helpView.findViewById(R.id.textViewName)).setText("");
		}
	}

	/**
	 * Clears every picture, line and label on both panels, then lays out the current mode's keys
	 * again with visible as the hover flag. Here X9 and gamepad modes are checked before M3, the
	 * reverse of setHelpVisible; when no mode matches, everything stays cleared.
	 */
	public void resetHelpViews(boolean visible) {
		for (int i = 0; i < 20; i++) {
			keyPics[i].setVisibility(View.INVISIBLE);
		}

		// The bounds cover helpView's 16 lines, and the M3 setter ignores 10 to 16. textView0 is
		// not cleared here, but each layout method rewrites it.
		for (int i = 1; i <= 16; i++) {
			setLineVisibility(i, View.INVISIBLE);
			setM3LineVisibility(i, View.INVISIBLE);
		}

		for (int i = 1; i <= 17; i++) {
			setTextViewText(i, "");
			setM3TextViewText(i, "");
		}

		((TextView) helpView.findViewById(R.id.textViewName)).setText("");
		((TextView) helpViewM3.findViewById(R.id.textViewName)).setText("");

		if (MotionHelper.isX9Mode() || MotionHelper.isGamepadMode()) {
			layoutX9Keys(visible);
		} else if (MotionHelper.isM3Mode()) {
			layoutM3Keys(visible);
		}
	}
}
