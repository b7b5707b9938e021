package com.prisaza.dm.android.mapsdk.exceptions;

/**
 * Illegal state exception raised by the Native API
 */
public final class NativeAPIIllegalStateException extends NativeAPIException {
    /**
     * Thrown when the native API is used while in a state that does not allow the call.
     */
    public NativeAPIIllegalStateException(String message) {
        super(message);
    }
}
