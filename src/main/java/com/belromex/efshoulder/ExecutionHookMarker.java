package com.belromex.efshoulder;

/**
 * Marker interface.
 */
public interface ExecutionHookMarker {
}
