package com.android.motionelf;

/**
 * Controller codes held in InputState.controllerType, as the driver reports them in byte 4 of a
 * type-4 frame. DE is the gamepad (the "De" device), so it shares the GAMEPAD code.
 */
public class Mode {
    public static final int OFF = 0;
    public static final int M3 = 1;
    public static final int X9 = 2;
    public static final int GAMEPAD = 3;
    /**
     * DE has the same value as GAMEPAD, so a switch cannot list both as cases.
     */
    public static final int DE = GAMEPAD;
}
