package com.android.motionelf;

/**
 * Kinds of KeyItem: M3 remote keys and gestures, X9/gamepad buttons.
 */
public class EventKind {
    public static final int M3 = 0;
    /**
     * A config kind other than "x9" always loads as M3.
     */
    public static final int X9 = 1;
}
