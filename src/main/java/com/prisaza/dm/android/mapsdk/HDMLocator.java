package com.prisaza.dm.android.mapsdk;

import com.prisaza.dm.android.mapsdk.jni.NativeAPIProvider;

/**
 * Finds the map's features in the renderer, by id or by the serial they have in the map data.
 */
public class HDMLocator {

    public HDMFeature getFeatureById(long featureId) {
        return NativeAPIProvider.getInstance().getFeatureWithId(featureId);
    }

    /** 0 when no feature has that serial. */
    public long getFeatureIdByOriginalSerial(String originalSerial) {
        return NativeAPIProvider.getInstance().getFeatureIdFromOriginalSerial(originalSerial);
    }
}
