package com.prisaza.dm.android.mapsdk;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Interface for rendering loop,
 * before implementation or usage you should be clear about hazards of multi-threading.
 *
 */
public interface MapRenderer {

    /**
     * Called when the GL surface is created or recreated; any GL resources made earlier must be
     * created again here.
     */
    void onSurfaceCreated(GL10 gl10, EGLConfig config);

    void onSurfaceChanged(GL10 gl10, int width, int height);

    /**
     * The meaning of the returned flag is set by whoever calls this method.
     */
    boolean onDrawFrame(GL10 gl10);

    void onSurfaceDestroyed(GL10 gl10);

}
