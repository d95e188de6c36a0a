/*
 * Lets the user drag the floating main icon and acts on where it is dropped, then snaps it back;
 * every touch sets hideCounter back to 5 and is consumed.
 */
package com.android.motionelf;

import android.view.MotionEvent;
import android.view.View;

class WindowTouchListener
implements View.OnTouchListener {
    final FloatingWindow window;

    WindowTouchListener(FloatingWindow window) {
        this.window = window;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Dragging only works while the main icon is visible.
        if (this.window.mainIcon.getVisibility() == View.VISIBLE) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Offsets from the finger to the icon position, stored for moveWindow.
                    this.window.windowOffsetX = this.window.mainIconHelper.layoutParams.x - motionEvent.getRawX();
                    this.window.windowOffsetY = this.window.mainIconHelper.layoutParams.y - motionEvent.getRawY();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    this.window.moveWindow(motionEvent);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // A drop within 100 * imageScale of the home point (0, 80 * imageScale) on
                    // both axes resets; a drop farther away starts the target app. At scale 1.5
                    // home is (0, 120) and the limit is 150, so a drop at x = -200 starts the app.
                    if (!(Math.abs(this.window.mainIconHelper.layoutParams.x) > MotionHelper.imageScale * 100.0f) && !(Math.abs(this.window.mainIconHelper.layoutParams.y - (int)(MotionHelper.imageScale * 80.0f)) > MotionHelper.imageScale * 100.0f)) {
                        this.window.resetIfActive();
                    } else {
                        this.window.startTargetApp();
                    }
                    this.window.mainIconHelper.moveTo(0, (int)(MotionHelper.imageScale * 80.0f));
                }
            }
        }
        this.window.hideCounter = 5;
        return true;
    }
}
