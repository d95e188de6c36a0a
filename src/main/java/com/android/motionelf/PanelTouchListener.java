/*
 * Consumes every touch on the panel by returning true, and shows the icons only on ACTION_DOWN
 * while the left icon is visible. Unlike the hover listener, it leaves hideCounter unchanged.
 */
package com.android.motionelf;

import android.view.MotionEvent;
import android.view.View;

class PanelTouchListener
implements View.OnTouchListener {
    final FloatingWindow window;

    PanelTouchListener(FloatingWindow window) {
        this.window = window;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (this.window.leftIcon.getVisibility() == View.VISIBLE) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    this.window.setIconVisible(true);
                }
            }
        }
        return true;
    }
}
