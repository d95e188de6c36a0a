package com.android.motionelf;

/**
 * One mapping entry of a key config (ConfigManager.entries). slot is the key or button index on
 * the controller, keyCode the mapping action, relX/relY the screen point as a fraction of the
 * screen, direction the way an analog-axis entry (action 24) moves.
 */
public class KeyItem {
    /**
     * These defaults match those parseConfig uses for absent optional fields. slot and keyCode
     * have no config default.
     */
    public int kind = EventKind.M3;
    public int slot = 0;
    public int keyCode = 0;
    public float relX = 0.0f;
    public float relY = 0.0f;
    public boolean enabled = true;
    public String label = null;
    public int direction = 0;
}
