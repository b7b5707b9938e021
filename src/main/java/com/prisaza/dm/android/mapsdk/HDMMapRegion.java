package com.prisaza.dm.android.mapsdk;

import android.location.Location;

/**
 * A region of the map: its center and its span (x in latitude, y in longitude).
 */
public class HDMMapRegion {
    public final Location center;
    public final HDMVec2 coordinateSpan;

    public HDMMapRegion(Location center, HDMVec2 coordinateSpan) {
        this.center = center;
        this.coordinateSpan = coordinateSpan;
    }
}
