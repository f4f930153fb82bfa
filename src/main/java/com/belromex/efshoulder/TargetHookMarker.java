/*
 * Marks types that report whether the target hook was applied.
 */
package com.belromex.efshoulder;

/**
 * Marker interface that tells whether this mod's target hook has been applied.
 */
public interface TargetHookMarker {
    boolean efshoulder$hookApplied();
}
