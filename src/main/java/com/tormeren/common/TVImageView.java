package com.tormeren.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Twin of TVButton for images. An image has no text to rescale; its size and margins are scaled
 * by the TVRelativeLayout that holds it.
 */
public class TVImageView extends ImageView
{
  /**
   * The constructors only pass through, so layouts can inflate this view with or without a style.
   */
  public TVImageView(Context paramContext)
  {
    super(paramContext);
  }
  
  public TVImageView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }
  
  public TVImageView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
  }
}
