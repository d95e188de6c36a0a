package com.tormeren.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Twin of TVButton for plain text: rescales its own text size by the screen width ratio. Unit 0
 * is pixels, so a 20 px size becomes 30 px on a 1920-wide screen.
 */
public class TVTextView extends TextView
{
  public TVTextView(Context paramContext)
  {
    super(paramContext);
    setTextSize(0, ScreenMetrics.screenScale * getTextSize());
  }
  
  public TVTextView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    setTextSize(0, ScreenMetrics.screenScale * getTextSize());
  }
  
  public TVTextView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    setTextSize(0, ScreenMetrics.screenScale * getTextSize());
  }
}
