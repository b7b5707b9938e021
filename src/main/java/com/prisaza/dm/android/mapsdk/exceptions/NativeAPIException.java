/*
 * Abstract unchecked base for errors raised through the native map API.
 */
package com.prisaza.dm.android.mapsdk.exceptions;

public abstract class NativeAPIException extends RuntimeException {
    public NativeAPIException(String message) {
        super(message);
    }
}
