package com.prisaza.dm.android.mapsdk;

/**
 * A point of the map: x is the longitude, y the latitude and z the height (level times the map's
 * level height), or the same three values in display coordinates.
 */
public class HDMVec3 {
    public double _x;
    public double _y;
    public double _z;

    public HDMVec3(double x, double y, double z) {
        _x = x;
        _y = y;
        _z = z;
    }

    public double getX() {
        return _x;
    }

    public double getY() {
        return _y;
    }

    public double getZ() {
        return _z;
    }

    public double getLongitude() {
        return _x;
    }

    public double getLatitude() {
        return _y;
    }

    @Override
    public String toString() {
        return "(" + _x + ", " + _y + ", " + _z + ")";
    }
}
