package com.prisaza.dm.android.mapsdk;

import java.util.HashMap;
import java.util.Map;

/**
 * A feature of the map: its id in the renderer (-1 until it is added), its type (the style or
 * shader the renderer draws it with) and its center.
 */
public class HDMFeature {
    private long featureId;
    private final String featureType;
    public HDMVec3 _center;
    private final Map<String, String> attributes = new HashMap<>();
    private String originalSerial;

    public HDMFeature(long featureId, String featureType, HDMVec3 center) {
        this.featureId = featureId;
        this.featureType = featureType;
        this._center = center;
    }

    public long getFeatureId() {
        return featureId;
    }

    public void setFeatureId(long featureId) {
        this.featureId = featureId;
    }

    public String getFeatureType() {
        return featureType;
    }

    public HDMVec3 getCenter() {
        return _center;
    }

    /** The serial of the map data's item that the feature draws; null for drawn shapes. */
    public String getOriginalSerial() {
        return originalSerial;
    }

    public void setOriginalSerial(String originalSerial) {
        this.originalSerial = originalSerial;
    }

    /** The feature's attributes from the map data (its "level", ...). */
    public Map<String, String> getAttributes() {
        return attributes;
    }
}
