package com.prisaza.dm.android.mapsdk;

import java.util.ArrayList;

/**
 * A polygon drawn on the map: its rings of points, extruded from zmin to zmax.
 */
public class HDMPolygonFeature extends HDMFeature {
    public final ArrayList<ArrayList<HDMVec2>> linearRings;
    public final float zmin;
    public final float zmax;

    public HDMPolygonFeature(String featureType, ArrayList<ArrayList<HDMVec2>> linearRings, float zmin, float zmax) {
        super(-1, featureType, null);
        this.linearRings = linearRings;
        this.zmin = zmin;
        this.zmax = zmax;
    }
}
