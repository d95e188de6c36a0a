package com.tormeren.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Rescales its own text size by the screen width ratio. Unit 0 is pixels, so a 20 px size becomes
 * 30 px on a 1920-wide screen.
 */
public class TVButton extends Button
{
  boolean flag = false;
  
  public TVButton(Context paramContext)
  {
    super(paramContext);
    setTextSize(0, ScreenMetrics.screenScale * getTextSize());
  }
  
  public TVButton(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    setTextSize(0, ScreenMetrics.screenScale * getTextSize());
  }
  
  public TVButton(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    setTextSize(0, ScreenMetrics.screenScale * getTextSize());
  }
}
