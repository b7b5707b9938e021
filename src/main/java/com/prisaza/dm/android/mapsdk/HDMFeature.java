package com.prisaza.dm.android.mapsdk;

/**
 * A feature of the map: its id in the renderer (-1 until it is added), its type (the style or
 * shader the renderer draws it with) and its center.
 */
public class HDMFeature {
    private long featureId;
    private final String featureType;
    public HDMVec3 _center;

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
}
