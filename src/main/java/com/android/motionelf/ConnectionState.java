package com.android.motionelf;

/**
 * The same codes as Mode, under the names the socket and USB code use: NONE is Mode.OFF, ACTIVE
 * (an M3 input report) is Mode.M3 and USB_HOST (a USB pad) is the gamepad Mode.DE. The two mouse
 * modes follow the controller codes.
 */
public class ConnectionState {
    public static final int NONE = Mode.OFF;
    public static final int ACTIVE = Mode.M3;
    public static final int USB_HOST = Mode.DE;
    /**
     * 4 and 5 come after GAMEPAD (3); Mode has no names for them.
     */
    public static final int MOUSE = 4;
    public static final int MOUSE_ALT = 5;
}
