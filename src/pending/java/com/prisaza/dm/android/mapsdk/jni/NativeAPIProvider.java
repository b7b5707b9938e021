package com.prisaza.dm.android.mapsdk.jni;

/**
 * Provider to access the native API
 */
public class NativeAPIProvider {
    /**
     * Every caller gets the API instance held by NativeAPIImpl.
     */
    public static NativeAPI getInstance() {
        return NativeAPIImpl.getInstance();
    }
}
