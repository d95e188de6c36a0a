/*
 * On the first layout pass that reports a change, multiplies each child's positive width, height
 * and margins by ScreenMetrics.screenScale, then lays out as usual. Later passes leave the params
 * alone. If ScreenMetrics.initDisplay has not run before that first pass, the default scale of 1.0
 * applies and nothing changes size.
 */
package com.tormeren.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class TVRelativeLayout
  extends RelativeLayout
{
  /**
   * Set after the single scaling pass. The params are changed in place, so without this flag every
   * later layout would scale them again.
   */
  boolean scaled = false;
  
  public TVRelativeLayout(Context paramContext)
  {
    super(paramContext);
    
  }
  
  public TVRelativeLayout(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    
  }
  
  public TVRelativeLayout(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
  }
  
  private int scale(int paramInt)
  {
    // The cast truncates toward zero: 15 at scale 1.5 gives 22, not 22.5.
    return (int) (ScreenMetrics.screenScale * paramInt);
  }
  
  // On the first layout change, scale the children's positive sizes and margins to the screen once.
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    if (changed && !scaled)
    {
      int i = getChildCount();
      for (int j = 0;; j++)
      {
        if (j >= i)
        {
          scaled = true;
          // Returning here keeps the final super.onLayout below from running a second time on this
          // pass.
          super.onLayout(changed, left, top, right, bottom);
          return;
        }
        RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams)getChildAt(j).getLayoutParams();
        // Only positive values are scaled, so MATCH_PARENT (-1), WRAP_CONTENT (-2) and zero pass
        // through unchanged.
        if (localLayoutParams.width > 0) {
          localLayoutParams.width = scale(localLayoutParams.width);
        }
        if (localLayoutParams.height > 0) {
          localLayoutParams.height = scale(localLayoutParams.height);
        }
        if (localLayoutParams.leftMargin > 0) {
          localLayoutParams.leftMargin = scale(localLayoutParams.leftMargin);
        }
        if (localLayoutParams.rightMargin > 0) {
          localLayoutParams.rightMargin = scale(localLayoutParams.rightMargin);
        }
        if (localLayoutParams.topMargin > 0) {
          localLayoutParams.topMargin = scale(localLayoutParams.topMargin);
        }
        if (localLayoutParams.bottomMargin > 0) {
          localLayoutParams.bottomMargin = scale(localLayoutParams.bottomMargin);
        }
      }
    }
    super.onLayout(changed, left, top, right, bottom);
  }
}
