/*
 * Holds screen metrics as globals. The defaults are 1280x720 landscape at 160 dpi. initDisplay
 * overwrites them from DisplayMetrics and swaps the sides so that screenWidth is always the longer
 * one.
 */
package com.tormeren.common;

import android.util.DisplayMetrics;
import android.util.Log;

public class ScreenMetrics
{
  public static int screenWidth = 1280;
  public static int screenHeight = 720;
  public static int screenShortSide = 720;
  public static float densityDpi = 160.0F;
  public static float screenScale = 1.0F;
  public static float densityScale = 1.0F;
  
  public static void initDisplay(DisplayMetrics paramDisplayMetrics)
  {
    screenWidth = paramDisplayMetrics.widthPixels;
    screenHeight = paramDisplayMetrics.heightPixels;
    if (screenWidth < screenHeight)
    {
      int i = screenWidth;
      screenWidth = screenHeight;
      screenHeight = i;
    }
    densityDpi = paramDisplayMetrics.densityDpi;
    // The scale is relative to a 1280-px-wide design, so a 1920-wide screen gives 1.5.
    screenScale = 1.0F * screenWidth / 1280.0F;
    // For example, screenScale 1.5 at 240 dpi gives 160 * 1.5 / 240 = 1.0.
    densityScale = (160.0F * screenScale / densityDpi);
    
    Log.e("screen init", "initializeDisplay" + screenWidth + ";" + screenHeight + ";" + 
      screenScale + ";" + densityScale);
  }
}
