/*
 * Holds one global mutable boolean flag, false at startup; the class is never instantiated.
 */
package com.belromex.efshoulder;

public final class LockOnKeepState {
    public static boolean armed = false;
    private LockOnKeepState() {}
}
