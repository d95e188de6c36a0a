/*
 * Shows one floating view in a WindowManager window and moves it. showOverlay and
 * showSystemOverlay add the view with wrap-content size at startX and startY, differing only in
 * window type. Both show methods and moveTo share one layoutParams object and the windowManager
 * saved by the show call, so a show method must run before moveTo. For ImageView content, moveTo
 * clamps the position so the drawable stays fully on screen.
 */
package com.android.motionelf;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class OverlayWindow {
    private float startX = 0.0f;
    private float startY = 0.0f;
    private float spareFloatG = 0.0f;	// 备用，未使用
    private float spareFloatH = 0.0f;	// 备用，未使用
    private float spareFloatI = 0.0f;	// 备用，未使用
    public WindowManager windowManager = null;
    public View view = null;
    public WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    public int displayMode = 0;
    private View spareView = null;	// 备用，未使用
    
    /**
     * Only ImageView content is clamped, using the drawable's intrinsic size; e.g. screenWidth
     * 1080 and a 100-pixel-wide drawable limit x to 980. Other views take any x and y as given.
     */
    public void moveTo(int x, int y) {
        this.layoutParams.x = x;
        this.layoutParams.y = y;
        if ((this.view instanceof ImageView)) {
            if (this.layoutParams.x < 0) {
                this.layoutParams.x = 0;
            } else if (this.layoutParams.x > MotionHelper.screenWidth - ((ImageView)this.view).getDrawable().getIntrinsicWidth()) {
                this.layoutParams.x = (MotionHelper.screenWidth - ((ImageView)this.view).getDrawable().getIntrinsicWidth());
            }
            if (this.layoutParams.y < 0) {
                this.layoutParams.y = 0;
            } else if (this.layoutParams.y > MotionHelper.screenHeight - ((ImageView)this.view).getDrawable().getIntrinsicHeight()) {
                this.layoutParams.y = (MotionHelper.screenHeight - ((ImageView)this.view).getDrawable().getIntrinsicHeight());
            }
        }
        // updateViewLayout needs the view to have been added by a show method first.
        this.windowManager.updateViewLayout(this.view, this.layoutParams);
    }

    /**
     * startX and startY are never changed, so the window opens at the top-left corner.
     */
    public void showOverlay(Context context, View view) {
        this.view = view;
        // "window" is the value of Context.WINDOW_SERVICE.
        this.windowManager = ((WindowManager)context.getSystemService("window"));
        this.layoutParams.x = ((int)this.startX);
        this.layoutParams.y = ((int)this.startY);
        this.layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        // The flags are OR'ed in, so flags set earlier on the shared layoutParams remain.
        this.layoutParams.flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | this.layoutParams.flags);
        this.layoutParams.flags = (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | this.layoutParams.flags);
        // 51 is TOP | LEFT, so x and y are offsets from the top-left corner.
        this.layoutParams.gravity = 51;
        this.layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        this.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The TRANSPARENT format lets pixels the view does not paint show what lies behind the
        // window.
        this.layoutParams.format = PixelFormat.TRANSPARENT;
        // The view must not already be attached, because WindowManager rejects adding the same
        // view twice.
        this.windowManager.addView(this.view, this.layoutParams);
    }

    /**
     * Same setup as showOverlay, but with TYPE_SYSTEM_OVERLAY. Both methods write into one
     * layoutParams object.
     */
    public void showSystemOverlay(Context context, View view) {
        this.view = view;
        this.windowManager = ((WindowManager)context.getSystemService("window"));
        this.layoutParams.x = ((int)this.startX);
        this.layoutParams.y = ((int)this.startY);
        // Only the window type differs from showOverlay; the flags are OR'ed into whatever
        // layoutParams already holds.
        this.layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        this.layoutParams.flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | this.layoutParams.flags);
        this.layoutParams.flags = (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | this.layoutParams.flags);
        this.layoutParams.gravity = 51;
        this.layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        this.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.layoutParams.format = PixelFormat.TRANSPARENT;
        this.windowManager.addView(this.view, this.layoutParams);
    }
}
