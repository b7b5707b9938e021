package com.prisaza.dm.android.mapsdk;

import com.prisaza.dm.android.routing.MapRouteInfo;

/**
 * A route drawn on the map: the routing line, and the start and destination points that
 * MapView.addFeature puts at its ends (their ids, -1 while not drawn).
 */
public class HDMRoutingPathFeature extends HDMFeature {
    public final MapRouteInfo mapRouteInfo;
    private long startPointId = -1;
    private long destPointId = -1;

    public HDMRoutingPathFeature(MapRouteInfo mapRouteInfo) {
        super(-1, "routing.line", null);
        this.mapRouteInfo = mapRouteInfo;
    }

    public long getStartPointId() {
        return startPointId;
    }

    public void setStartPointId(long startPointId) {
        this.startPointId = startPointId;
    }

    public long getDestPointId() {
        return destPointId;
    }

    public void setDestPointId(long destPointId) {
        this.destPointId = destPointId;
    }
}
