/*
 * Holds an axis-aligned rectangle as a center point and a full width/height, and tests whether
 * points or device locations fall inside it, edges included.
 */
package com.prisaza.dm.android.mapsdk;

import android.location.Location;

public class HDMBounds {
    private final HDMVec2 _center;
    private final HDMVec2 _size;

    public HDMBounds(HDMVec2 center, HDMVec2 size) {
        this._center = center;
        this._size = size;
    }

    public HDMVec2 getCenter() {
        return this._center;
    }

    public HDMVec2 getSize() {
        return this._size;
    }

    public boolean isInside(Location location) {
        if (location != null) {
            // Longitude is used as x and latitude as y; a null location counts as outside.
            return isInside(new HDMVec2(location.getLongitude(), location.getLatitude()));
        }
        return false;
    }

    /**
     * Half the size is applied on each side of the center. For example, center (10, 20) and size
     * (4, 2) accept x from 8 to 12 and y from 19 to 21.
     */
    public boolean isInside(HDMVec2 point) {
        double halfWidth = this._size._x / 2.0d;
        double halfHeight = this._size._y / 2.0d;
        double x = point._x;
        double centerX = this._center._x;
        if (x >= centerX - halfWidth && x <= centerX + halfWidth) {
            double y = point._y;
            double centerY = this._center._y;
            if (y >= centerY - halfHeight && y <= centerY + halfHeight) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "center: " + this._center + ", size: " + this._size + " ";
    }
}
