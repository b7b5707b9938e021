package com.prisaza.dm.android.mapsdk;

/**
 * A point or size in the plane: x is the longitude (or width), y the latitude (or height).
 */
public class HDMVec2 {
    public double _x;
    public double _y;

    public HDMVec2(double x, double y) {
        _x = x;
        _y = y;
    }

    public double getX() {
        return _x;
    }

    public double getY() {
        return _y;
    }

    @Override
    public String toString() {
        return "(" + _x + ", " + _y + ")";
    }
}
