package com.prilanor.engine;

/**
 * One touch event of one finger, in game coordinates, queued until the next frame polls it.
 */
public class CTouchHelper {
    /**
     * A plain holder with public fields and no behaviour.
     */
    public int id;
    public int touchCount;
    public boolean isTouched;
    public int touchX;
    public int touchY;
}
