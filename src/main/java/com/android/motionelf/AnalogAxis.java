package com.android.motionelf;

/**
 * The analog axis of the loaded key config, in screen pixels: x, y the point, current the moving
 * position between min and max, step the move per press. active is false when the config has none.
 */
public class AnalogAxis {
    /**
     * x is a width fraction times screenWidth; y, min, max and step are height fractions times
     * viewHeight, truncated to whole pixels.
     */
    public static int x = 0;
    public static int y = 0;
    /**
     * Reset to y on every load that has an "analog" part.
     */
    public static int current = 0;
    public static int min = 0;
    public static int max = 0;
    public static int step = 0;
    public static boolean active = false;
}
