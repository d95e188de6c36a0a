package com.tormeren.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

/**
 * Rescales its own text size by the screen width ratio. The unit is pixels, so a 20 px size becomes
 * 30 px on a 1920-wide screen.
 */
public class TVButton extends Button
{
  boolean flag = false;
  
  public TVButton(Context paramContext)
  {
    super(paramContext);
    setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenMetrics.screenScale * getTextSize());
  }
  
  public TVButton(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenMetrics.screenScale * getTextSize());
  }
  
  public TVButton(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenMetrics.screenScale * getTextSize());
  }
}
