/*
 * Moves the camera between the renderer and HDMMapCamera objects. getCamera reads the renderer's
 * values and also keeps them. getClonedCamera hands out copies of that last read, so editing a
 * copy leaves the kept camera unchanged. setCamera writes every field back in one call.
 */
package com.prisaza.dm.android.mapsdk.utils;

import com.prisaza.dm.android.mapsdk.HDMMapCamera;
import com.prisaza.dm.android.mapsdk.MapView;
import com.prisaza.dm.android.mapsdk.jni.NativeAPIProvider;

/**
 * Reads and sets the renderer's camera; keeps the last camera read, for getClonedCamera.
 */
public class CameraUtil {
    private HDMMapCamera camera;

    public HDMMapCamera getCamera(MapView mapView) {
        camera = new HDMMapCamera(NativeAPIProvider.getInstance().getCameraValues());
        return camera;
    }

    public HDMMapCamera getClonedCamera() {
        // Null until getCamera has run once.
        return camera == null ? null : new HDMMapCamera(camera);
    }

    public void setCamera(HDMMapCamera camera, boolean animated, MapView mapView) {
        // A null camera leaves the renderer's camera as it is.
        if (camera == null) return;
        NativeAPIProvider.getInstance().setCameraValues(camera.x, camera.y, camera.level, camera.rotation, camera.tilt,
                camera.scale, camera.declination, camera.minLevel, camera.maxLevel, camera.noTilt, camera.flatScale, animated);
    }

    public void setCameraTiltHigh(double degree) {
        NativeAPIProvider.getInstance().setCameraTiltHigh(degree);
    }

    public void setCameraTiltLow(double degree) {
        NativeAPIProvider.getInstance().setCameraTiltLow(degree);
    }
}
