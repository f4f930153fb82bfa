/*
 * Chooses where the pick ray starts; pick treats every value except LOOK like CROSSHAIR.
 */
package com.belromex.efshoulder;

/** What the target pick ray is aimed from and along. */
public enum LockOnPriority {
    /** From the camera, along its look direction. */
    CROSSHAIR,
    /** From the eyes, along the gaze. */
    LOOK,
    DEFAULT
}
