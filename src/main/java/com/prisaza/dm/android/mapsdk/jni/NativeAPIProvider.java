package com.prisaza.dm.android.mapsdk.jni;

/**
 * Provider to access the native API
 */
public class NativeAPIProvider {
    /**
     * Every caller gets the API instance held by NativeAPIImpl; where the native map core can't
     * load (no libhdmmapcore for this host), the renderer's stand-in in stubs/.
     */
    public static NativeAPI getInstance() {
        try {
            return NativeAPIImpl.getInstance();
        } catch (LinkageError e) {
            return RendererStandIn.getInstance();
        }
    }
}
