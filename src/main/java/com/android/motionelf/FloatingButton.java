package com.android.motionelf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * One of the five menu buttons, each in its own overlay window at MotionHelper.buttonPoints[index].
 * Button 0 is a toggle (help pictures on or off); a click on any button goes to
 * FloatingWindow.dispatchCommand with its index.
 */
public class FloatingButton {
	final FloatingWindow window;
	final int index;
	public boolean toggled;
	public ImageView iconView;
	OverlayWindow overlay;

	public FloatingButton(FloatingWindow window, Context context, int index, float width, float height) {
		this.window = window;
		this.index = index;
		// Starts true. Button 0 flips it on each click; the other buttons keep it.
		this.toggled = true;
		iconView = new ImageView(context);
		iconView.setMinimumWidth((int) width);
		iconView.setMinimumHeight((int) height);
		MotionHelper.setImageFromAssets(context.getResources(), iconView,
				MotionHelper.getFloatingImage(index, toggled));
		iconView.setOnClickListener(new FloatingButtonClickListener(this));
		overlay = new OverlayWindow();
		overlay.showOverlay(context, iconView);
		// Positions are scaled by imageScale and truncated; for example, (100, 40) at scale 1.5 is
		// (150, 60).
		overlay.moveTo((int) (MotionHelper.buttonPoints[index][0] * MotionHelper.imageScale),
				(int) (MotionHelper.buttonPoints[index][1] * MotionHelper.imageScale));
	}

	public void toggleState() {
		toggled = !toggled;
		MotionHelper.setImageFromAssets(iconView.getResources(), iconView,
				MotionHelper.getFloatingImage(index, toggled));
	}

	public void setVisible(boolean visible) {
		if (visible) {
			iconView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the view's size in its overlay, unlike GONE.
			iconView.setVisibility(View.INVISIBLE);
		}
	}

	void onClick() {
		// The toggle comes first, so dispatchCommand sees the new state.
		if (index == 0) {
			toggleState();
		}
		window.dispatchCommand(index);
	}
}
