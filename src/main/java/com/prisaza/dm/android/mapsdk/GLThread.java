/*
 * Runs one shared background thread that owns the EGL display, context and window surface and
 * drives a MapRenderer at up to 30 frames per second. The drawing target is a SurfaceTexture that
 * the thread creates itself and hands to a SurfaceTextureListener. run() sets up EGL and the
 * native API, then loops: it waits while paused, makes the context current, reports size changes,
 * runs at most one queued event, draws, and swaps only when the renderer says it drew. Other
 * threads control the loop through volatile flags, the synchronized event queue and pauseLock.
 * finish() ends the loop, which then tears down EGL, the renderer and the native API in that
 * order.
 */
package com.prisaza.dm.android.mapsdk;

import android.graphics.SurfaceTexture;
import android.opengl.GLUtils;
import android.util.Log;

import com.prisaza.dm.android.mapsdk.jni.NativeAPIProvider;
import com.prisaza.dm.android.utils.TelroLin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class GLThread extends Thread {
    private static final int EGL_CONTEXT_CLIENT_VERSION = 12440;
    private static final int EGL_OPENGL_ES2_BIT = 4;
    private static final String TAG = "sdk::GLThread";
    public static TelroLin telroLin;
    private EGL10 egl;
    private EGLConfig eglConfig;
    private EGLContext eglContext;
    private EGLDisplay eglDisplay;
    private EGLSurface eglSurface;
    /**
     * Read at the top of every loop pass; once finish() sets it, the loop exits after the frame in
     * progress.
     */
    private volatile boolean finished;
    private GL gl;
    private int height;
    private SurfaceTextureListener listener;
    private MapRenderer renderer;
    private volatile SurfaceTexture surface;
    private GLTextureView textureView;
    /**
     * A synchronized list, because any thread may add to it while the render thread removes from
     * it.
     */
    private List<Runnable> eventQueue;
    /**
     * Starts true so the renderer gets onSurfaceChanged once, before the first frame is drawn.
     */
    private volatile boolean sizeChanged = true;
    private final Object pauseLock = new Object();
    /**
     * Guarded by pauseLock; the render loop blocks on that lock while this is true.
     */
    private boolean isPaused = false;
    public boolean isInited = false;
    public boolean isCreated = false;
    private int glVersion;
    private static GLThread instance = null;
    private static final long fps = 30;
    /**
     * 1,000,000,000 / 30 in integer math gives 33,333,333 ns per frame; the fraction is dropped.
     */
    private static final long fpsTime = 1000000000 / fps;
    public boolean needSetNativeData = true;
    private int width;

    public interface SurfaceTextureListener {
        void onSurfaceReady(SurfaceTexture surfaceTexture);
    }

    /**
     * Creates the SurfaceTexture on first use, then replaces any existing EGL window surface with
     * a new one on that texture and makes it current. Returns false if the surface cannot be
     * created or bound, and throws if EGL setup has not run.
     */
    public boolean createSurface() {
        EGLSurface eGLSurface;
        if (this.egl == null) {
            throw new RuntimeException("egl not initialized");
        }
        if (this.eglDisplay == null) {
            throw new RuntimeException("eglDisplay not initialized");
        }
        if (this.eglConfig == null) {
            throw new RuntimeException("eglConfig not initialized");
        }
        if (this.surface == null) {
            // The texture is made through the GL of eglContext, so initGL must have created the
            // context first.
            this.surface = new SurfaceTexture(createTexture((GL10) this.eglContext.getGL()));
            this.surface.setDefaultBufferSize(100, 100);
            // Detaching lets the texture be attached to another GL context later; listeners are
            // told only once the texture exists.
            this.surface.detachFromGLContext();
            SurfaceTextureListener surfaceTextureListener = this.listener;
            if (surfaceTextureListener != null) {
                surfaceTextureListener.onSurfaceReady(this.surface);
            }
        }
        // Unbinds and frees the previous window surface first, so a second call never leaks or
        // stays bound to the old one.
        destroySurface();
        try {
            this.eglSurface = this.egl.eglCreateWindowSurface(this.eglDisplay, this.eglConfig, this.surface, null);
            eGLSurface = this.eglSurface;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "eglCreateWindowSurface", e);
            return false;
        }
        if (eGLSurface == null || eGLSurface == EGL10.EGL_NO_SURFACE) {
            if (this.egl.eglGetError() == 12299) {
                Log.e(TAG, "createWindowSurface returned EGL_BAD_NATIVE_WINDOW.");
            }
            return false;
        }
        if (!this.egl.eglMakeCurrent(this.eglDisplay, eGLSurface, eGLSurface, this.eglContext)) {
            Log.e(TAG, "eglMakeCurrent failed " + GLUtils.getEGLErrorString(this.egl.eglGetError()));
            return false;
        }
        return true;
    }

    private GLThread(int glVersion) {
        this.glVersion = glVersion;
        this.eventQueue = Collections.synchronizedList(new ArrayList<Runnable>());
        this.needSetNativeData = true;
    }

    /**
     * The first call creates and starts the thread with the given GL version. Later calls return
     * that same thread and ignore their argument. There is no locking here, so concurrent first
     * calls could each build a thread.
     */
    public static GLThread getInstance(int glVersion) {
        if (instance == null) {
            instance = new GLThread(glVersion);
            instance.start();
        }
        return instance;
    }

    public synchronized void onWindowResize(int width, int height) {
        // Both terms matching means width and height both match. For example, 800x600 saved and
        // 800x600 passed returns early, while 600x800 has the same sum but a different width, so
        // it goes on.
        if (width + height == this.width + this.height && width == this.width) {
            Log.d(TAG, "onWindowResize called, pixels are the same, returning");
            return;
        }
        Log.d(TAG, "onWindowResize called, pixels differ. called size: w: " + width + " h: " + height + " -- saved size: w: " + this.width + " h: " + this.height);
        this.width = width;
        this.height = height;
        // Picked up by the render loop, which calls onSurfaceChanged with the stored size on its
        // next pass.
        this.sizeChanged = true;
    }

    public void finish() {
        logDebug("finish");
        this.finished = true;
    }

    /**
     * Does nothing while a texture view is attached; the loop pauses itself only when the view is
     * gone.
     */
    public void onPause() {
        logDebug("onPause");
        if (this.textureView != null) {
            return;
        }
        pauseInternal();
    }

    public void onResume() {
        logDebug("onResume");
        resumeInternal();
    }

    /**
     * The runnable runs later on the render thread, one per frame, and only while a surface and
     * texture view exist.
     */
    public void queueEvent(Runnable runnable) {
        List<Runnable> list = this.eventQueue;
        if (list != null) {
            list.add(runnable);
        }
    }

    private static void logDebug(String message) {
        Log.d(TAG, message);
    }

    /**
     * Order matters here: display, then initialize, config, context, and surface. Each EGL failure
     * throws, which ends the thread before the loop starts.
     */
    private void initGL() {
        this.egl = (EGL10) EGLContext.getEGL();
        this.eglDisplay = this.egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (this.eglDisplay == EGL10.EGL_NO_DISPLAY) {
            throw new RuntimeException("eglGetDisplay failed " + GLUtils.getEGLErrorString(this.egl.eglGetError()));
        }
        if (!this.egl.eglInitialize(this.eglDisplay, new int[2])) {
            throw new RuntimeException("eglInitialize failed " + GLUtils.getEGLErrorString(this.egl.eglGetError()));
        }
        this.eglConfig = chooseEglConfig();
        if (this.eglConfig == null) {
            throw new RuntimeException("eglConfig not initialized");
        }
        this.eglContext = createContext(this.egl, this.eglDisplay, this.eglConfig);
        createSurface();
        if (!this.egl.eglMakeCurrent(this.eglDisplay, this.eglSurface, this.eglSurface, this.eglContext)) {
            throw new RuntimeException("eglMakeCurrent failed " + GLUtils.getEGLErrorString(this.egl.eglGetError()));
        }
        this.gl = this.eglContext.getGL();
    }

    /**
     * Unbinds and destroys the surface before the context and display are released.
     */
    private void finishGL() {
        destroySurface();
        this.egl.eglDestroyContext(this.eglDisplay, this.eglContext);
        this.egl.eglTerminate(this.eglDisplay);
    }

    /**
     * Key/value attribute pairs passed to eglChooseConfig; the final lone value ends the list.
     */
    private int[] getConfig() {
        return new int[]{12352, 4, 12324, 8, 12323, 8, 12322, 8, 12321, 8, 12325, 24, 12326, 8, 12344};
    }

    /**
     * Asks for one matching config. Returns null when none match, and throws if the call itself
     * fails.
     */
    private EGLConfig chooseEglConfig() {
        int[] numConfigs = new int[1];
        EGLConfig[] configs = new EGLConfig[1];
        if (this.egl.eglChooseConfig(this.eglDisplay, getConfig(), configs, 1, numConfigs)) {
            if (numConfigs[0] > 0) {
                return configs[0];
            }
            return null;
        }
        throw new IllegalArgumentException("eglChooseConfig failed " + GLUtils.getEGLErrorString(this.egl.eglGetError()));
    }

    private void pauseInternal() {
        synchronized (this.pauseLock) {
            this.isPaused = true;
        }
    }

    /**
     * notifyAll wakes the render loop blocked in pauseLock.wait().
     */
    private void resumeInternal() {
        synchronized (this.pauseLock) {
            this.isPaused = false;
            this.pauseLock.notifyAll();
        }
    }

    public GLTextureView getTextureView() {
        return this.textureView;
    }

    /**
     * Attaching a view also wakes a loop that paused itself because it had no view.
     */
    public void setTextureView(GLTextureView textureView) {
        this.textureView = textureView;
        if (textureView != null && this.isPaused) {
            resumeInternal();
        }
    }

    /**
     * Drops the references only; EGL objects are not released here. With no surface, the loop logs
     * and draws nothing.
     */
    public void clear() {
        if (this.surface != null) {
            this.surface = null;
        }
        if (this.listener != null) {
            this.listener = null;
        }
        if (this.textureView != null) {
            this.textureView = null;
        }
        if (this.renderer != null) {
            this.renderer = null;
        }
    }

    /**
     * Builds the surface and EGL window surface on demand, on whichever thread calls this.
     */
    public SurfaceTexture getSurface() {
        if (this.surface == null) {
            createSurface();
        }
        return this.surface;
    }

    public void setSurfaceTextureListener(SurfaceTextureListener surfaceTextureListener) {
        this.listener = surfaceTextureListener;
    }

    public void setRenderer(MapRenderer mapRenderer) {
        this.renderer = mapRenderer;
    }

    @Override
    public void run() {
        initGL();
        GL10 gl10 = (GL10) this.gl;
        // The native side is created only after the context is current on this thread.
        NativeAPIProvider.getInstance().create(this.glVersion);
        MapRenderer mapRenderer = this.renderer;
        if (mapRenderer != null) {
            mapRenderer.onSurfaceCreated(gl10, this.eglConfig);
        }
        while (true) {
            if (this.finished) {
                break;
            }
            boolean drew = false;
            long frameStart = System.nanoTime();
            synchronized (this.pauseLock) {
                // A while loop, so a spurious wakeup or interruption sends it back to waiting
                // until resumeInternal clears the flag.
                while (this.isPaused) {
                    try {
                        this.pauseLock.wait();
                    } catch (InterruptedException e) {
                        Log.e(TAG, "glthread isPause interrupted: " + e.getMessage());
                    }
                }
            }
            String errorMessage = "no surface";
            // With no surface, the loop logs and starts the next pass straight away, without the
            // frame sleep.
            if (this.surface != null) {
                if (this.textureView == null) {
                    Log.d(TAG, "textureView null, pause Thread");
                    // The loop pauses itself when it has no view; setTextureView or onResume wakes
                    // it.
                    pauseInternal();
                    continue;
                }
                errorMessage = "check current failed";
                try {
                    // On failure this frame is skipped and the loop retries on the next pass.
                    checkCurrent();
                } catch (Exception unused) {
                    Log.e(TAG, errorMessage);
                    continue;
                }
                if (this.sizeChanged) {
                    recreateSurface(gl10);
                    this.sizeChanged = false;
                }
                // At most one queued event runs per frame, so with the 30 fps cap a backlog drains
                // at roughly 30 events per second.
                if (this.eglSurface != null && this.eventQueue.size() > 0) {
                    this.eventQueue.remove(0).run();
                }
                MapRenderer frameRenderer = this.renderer;
                if (frameRenderer != null) {
                    drew = frameRenderer.onDrawFrame(gl10);
                } else {
                    Log.e(TAG, "renderer null");
                }
                // Buffers are swapped only when onDrawFrame returned true. A failed swap throws
                // and ends the thread without the teardown below.
                if (drew && !this.egl.eglSwapBuffers(this.eglDisplay, this.eglSurface)) {
                    throw new RuntimeException("Cannot swap buffers");
                }
                long frameDuration = System.nanoTime() - frameStart;
                // Sleeps for the rest of the frame budget. For example, a 10,000,000 ns frame
                // leaves 23,333,333 ns, which becomes 23 ms plus 333,333 ns. Frames over budget do
                // not sleep.
                if (frameDuration < fpsTime) {
                    double remaining = fpsTime - frameDuration;
                    try {
                        Thread.sleep((long) (remaining / 1000000.0d), (int) (remaining % 1000000.0d));
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                }
                continue;
            }
            Log.e(TAG, errorMessage);
        }
        // The renderer is told the surface is gone only after EGL has already been torn down.
        finishGL();
        MapRenderer mapRenderer2 = this.renderer;
        if (mapRenderer2 != null) {
            mapRenderer2.onSurfaceDestroyed(gl10);
        }
        NativeAPIProvider.getInstance().destroy();
    }

    /**
     * Re-binds the context and surface only if another binding has become current on this thread.
     * Errors before and after the rebind are logged, and a failed rebind throws.
     */
    private void checkCurrent() {
        if (!this.eglContext.equals(this.egl.eglGetCurrentContext()) || !this.eglSurface.equals(this.egl.eglGetCurrentSurface(12377))) {
            checkEglError();
            EGL10 egl10 = this.egl;
            EGLDisplay eGLDisplay = this.eglDisplay;
            EGLSurface eGLSurface = this.eglSurface;
            if (!egl10.eglMakeCurrent(eGLDisplay, eGLSurface, eGLSurface, this.eglContext)) {
                throw new RuntimeException("eglMakeCurrent failed " + GLUtils.getEGLErrorString(this.egl.eglGetError()));
            }
            checkEglError();
        }
    }

    private void checkEglError() {
        // Only logs; any error code other than the one the code treats as clean is written out in
        // hex.
        int eglGetError = this.egl.eglGetError();
        if (eglGetError != 12288) {
            Log.e("PanTextureView", "EGL error = 0x" + Integer.toHexString(eglGetError));
        }
    }

    private void recreateSurface(GL10 gl10) {
        Log.d(TAG, "recreateSurface");
        MapRenderer mapRenderer = this.renderer;
        if (mapRenderer != null) {
            mapRenderer.onSurfaceChanged(gl10, this.width, this.height);
        }
    }

    /**
     * Unbinds the surface from the thread before destroying it, and nulls the field so repeat
     * calls do nothing.
     */
    private void destroySurface() {
        EGLSurface eGLSurface = this.eglSurface;
        if (eGLSurface != null && eGLSurface != EGL10.EGL_NO_SURFACE) {
            this.egl.eglMakeCurrent(this.eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            this.egl.eglDestroySurface(this.eglDisplay, this.eglSurface);
            this.eglSurface = null;
        }
    }

    /**
     * Generates one texture name, binds it with the fixed target and filter/wrap parameters, and
     * returns the name for the SurfaceTexture.
     */
    private int createTexture(GL10 gl10) {
        int[] textures = new int[1];
        gl10.glGenTextures(1, textures, 0);
        gl10.glBindTexture(36197, textures[0]);
        gl10.glTexParameterf(36197, 10241, 9729.0f);
        gl10.glTexParameterf(36197, 10240, 9729.0f);
        gl10.glTexParameterx(36197, 10242, 33071);
        gl10.glTexParameterx(36197, 10243, 33071);
        return textures[0];
    }

    public EGLContext createContext(EGL10 egl10, EGLDisplay eGLDisplay, EGLConfig eGLConfig) {
        // The context is created with this.glVersion as its client version and is not shared with
        // any other context.
        return egl10.eglCreateContext(eGLDisplay, eGLConfig, EGL10.EGL_NO_CONTEXT, new int[]{EGL_CONTEXT_CLIENT_VERSION, this.glVersion, 12344});
    }

    /**
     * Resizes the SurfaceTexture buffer and records the new size, using the same sameness test as
     * onWindowResize. It does not set sizeChanged, so the renderer is not told of the change here.
     */
    public void updateSurface(int width, int height) {
        if (this.surface == null) {
            return;
        }
        if (width + height != this.width + this.height || width != this.width) {
            this.width = width;
            this.height = height;
            this.surface.setDefaultBufferSize(this.width, this.height);
        } else {
            Log.d(TAG, "updateSurface called, pixels are the same, returning");
        }
    }
}
