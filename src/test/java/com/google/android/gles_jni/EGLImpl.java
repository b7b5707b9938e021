/*
 * Answers each EGL10 call without a GPU. The create calls make objects with rising handles.
 * eglMakeCurrent records the context and draw surface that the get-current calls return. Every
 * other call either reports success or returns false or an empty string with no data. The shared
 * state is one handle counter and the current pair. The methods that touch it are synchronized, so
 * threads that create contexts and surfaces at once still get distinct handles.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * The host's EGL, which EGLContext.getEGL() hands out (on a device the GPU driver's, all native; a
 * Robolectric shadow can't reach it, as Robolectric loads javax.microedition.khronos.egl, and with
 * it this class, outside its sandbox, from the test classpath ahead of android-all): a plain
 * stand-in that gives one display, one config, contexts and window surfaces, makes them current
 * and swaps, drawing nothing.
 */
public class EGLImpl implements EGL10 {
    /**
     * 0x3000 is EGL_SUCCESS in the EGL standard. eglGetError always returns it, so callers never
     * see an error.
     */
    private static final int EGL_SUCCESS = 0x3000;
    /**
     * Starts at 1 and is pre-incremented, so the first context or surface created gets handle 2
     * and no two created objects share a handle.
     */
    private long handles = 1;
    /**
     * Both hold EGL's "no context" and "no surface" values until eglMakeCurrent sets them.
     */
    private EGLContext current = EGL_NO_CONTEXT;
    private EGLSurface currentSurface = EGL_NO_SURFACE;

    /**
     * A new object on each call, always with handle 1.
     */
    @Override public EGLDisplay eglGetDisplay(Object nativeDisplay) { return new EGLDisplayImpl(1); }
    @Override public boolean eglInitialize(EGLDisplay display, int[] version) { return true; }

    @Override
    public boolean eglChooseConfig(EGLDisplay display, int[] attributes, EGLConfig[] configs, int size, int[] count) {
        // Fills only the first slot, and only when the caller gave an array with room. The count
        // is set to 1 even when configs is null, so a count-only query learns of one config.
        if (configs != null && size > 0) configs[0] = new EGLConfigImpl(1);
        count[0] = 1;
        return true;
    }

    @Override
    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
        // Listing all configs goes through the choose path with no attributes, giving the same
        // single config.
        return eglChooseConfig(display, null, configs, size, count);
    }

    @Override public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) { return false; }
    /**
     * EGLContextImpl compares by handle, so two separately created contexts never compare equal.
     */
    @Override public synchronized EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attributes) { return new EGLContextImpl(++handles); }
    @Override public synchronized EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attributes) { return new EGLSurfaceImpl(++handles); }
    @Override public synchronized EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attributes) { return new EGLSurfaceImpl(++handles); }
    @Override public synchronized EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attributes) { return new EGLSurfaceImpl(++handles); }
    /**
     * Destroying changes no state, not even the current context or surface.
     */
    @Override public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return true; }
    @Override public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return true; }

    @Override
    public synchronized boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        // The read surface is dropped: eglGetCurrentSurface returns the draw surface whatever
        // readDraw asks for.
        current = context;
        currentSurface = draw;
        return true;
    }

    @Override public synchronized EGLContext eglGetCurrentContext() { return current; }
    @Override public EGLDisplay eglGetCurrentDisplay() { return new EGLDisplayImpl(1); }
    @Override public synchronized EGLSurface eglGetCurrentSurface(int readDraw) { return currentSurface; }
    @Override public int eglGetError() { return EGL_SUCCESS; }
    @Override public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { return false; }
    /**
     * Empty for every name, including the extensions query.
     */
    @Override public String eglQueryString(EGLDisplay display, int name) { return ""; }
    @Override public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { return false; }
    @Override public boolean eglReleaseThread() { return true; }
    /**
     * Swapping draws nothing and always succeeds, so a render loop keeps running.
     */
    @Override public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) { return true; }
    @Override public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) { return true; }
    @Override public boolean eglTerminate(EGLDisplay display) { return true; }
    @Override public boolean eglWaitGL() { return true; }
    @Override public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
