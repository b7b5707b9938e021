package com.google.android.gles_jni;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * The host's EGL context (loaded from the test classpath like EGLImpl beside it): its GL, on a
 * device the driver's GLImpl (all native), is a plain stand-in that hands out texture names and
 * draws nothing.
 */
public class EGLContextImpl extends EGLContext {
    private final GL gl;
    long mEGLContext;
    private int textures;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
        gl = (GL) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (proxy, method, args) -> {
            if (method.getName().equals("glGenTextures")) {
                int[] names = (int[]) args[1];
                for (int i = 0; i < (int) args[0]; i++) names[(int) args[2] + i] = ++textures;
            }
            Class<?> type = method.getReturnType();
            return type == boolean.class ? false : type == int.class ? 0 : type == String.class ? "" : null;
        });
    }

    @Override
    public GL getGL() {
        return gl;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EGLContextImpl && ((EGLContextImpl) o).mEGLContext == mEGLContext;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mEGLContext);
    }
}
