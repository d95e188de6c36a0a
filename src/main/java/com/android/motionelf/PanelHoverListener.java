/*
 * On every hover, shows the icons if the left icon is visible and sets hideCounter back to 5;
 * returning false leaves the event unconsumed.
 */
package com.android.motionelf;

import android.view.MotionEvent;
import android.view.View;

class PanelHoverListener
implements View.OnHoverListener {
    final FloatingWindow window;

    PanelHoverListener(FloatingWindow window) {
        this.window = window;
    }

    @Override
    public boolean onHover(View view, MotionEvent motionEvent) {
        if (this.window.leftIcon.getVisibility() == View.VISIBLE) {
            this.window.setIconVisible(true);
        }
        this.window.hideCounter = 5;
        return false;
    }
}
