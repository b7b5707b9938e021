package com.prisaza.dm.android.mapsdk;

/**
 * The camera of the map, in the order of NativeAPI.getCameraValues and setCameraValues.
 */
public class HDMMapCamera {
    public double x, y, level, rotation, tilt, scale, declination;
    public int minLevel, maxLevel, noTilt;
    public boolean flatScale;

    public HDMMapCamera(double[] values) {
        x = values[0];
        y = values[1];
        level = values[2];
        rotation = values[3];
        tilt = values[4];
        scale = values[5];
        declination = values[6];
        minLevel = (int) values[7];
        maxLevel = (int) values[8];
        noTilt = (int) values[9];
        flatScale = values[10] != 0;
    }

    public HDMMapCamera(HDMMapCamera camera) {
        this(camera.values());
    }

    public double[] values() {
        return new double[]{x, y, level, rotation, tilt, scale, declination, minLevel, maxLevel, noTilt, flatScale ? 1 : 0};
    }

    /** The rotation of the map from north, in degrees. */
    public double getBearingAngle() {
        return rotation;
    }
}
