/*
 * A TextureView that hands its surface to a shared GLThread, which renders into it. setGlThread
 * must be called before attach, since onAttachedToWindow dereferences the thread. The thread
 * tracks one texture view at a time. On attach, this view takes over from a view under a different
 * MapView and reuses the thread's existing SurfaceTexture, so rendering can survive view
 * recreation. Size changes are forwarded to the thread.
 */
package com.prisaza.dm.android.mapsdk;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;
import android.view.View;

public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener, View.OnLayoutChangeListener{

    private static final String TAG = "sdk::GLTextureView";
    private GLThread glThread;

    public GLTextureView(Context context) {
        this(context, null);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GLTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, hashCode() + " onAttachedToWindow");

        //entferne glTextureView falls noch vorhanden
        if(glThread.getTextureView() != null){
            Log.d(TAG, "try to remove textureview: "+glThread.getTextureView().hashCode());
                // If the previous view sits under a different MapView, it is removed and the
                // thread released. If it shares this parent or has none, attach stops here and
                // this view is not registered.
                MapView parent = (MapView)glThread.getTextureView().getParent();
                if(parent != null && parent != this.getParent()){
                    parent.removeGLTextureView();
                    glThread.setTextureView(null);
                }else{
                    return;
                }
        }

        setSurfaceTextureListener(this);
        SurfaceTexture surface = glThread.getSurface();
        if (surface != null) {
            // Reattaches the thread's surviving SurfaceTexture instead of letting the view create
            // a new one.
            setSurfaceTexture(surface);
        }
        glThread.setTextureView(this);
        glThread.onWindowResize(getMeasuredWidth(), getMeasuredHeight());

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, hashCode() + " onDetachedFromWindow");

        // Clears the thread's view reference so it stops targeting a detached view.
        glThread.setTextureView(null);
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        android.util.Log.i(TAG, "onLayoutChange: ");
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {

        android.util.Log.i(TAG, "onSurfaceTextureAvailable: " + width + " " + height);
        // updateSurface runs first so getSurface returns the surface for the new size.
        glThread.updateSurface(width, height);
        SurfaceTexture surface = glThread.getSurface();
        if (surface != null) {
            setSurfaceTexture(surface);
        }
        glThread.setTextureView(this);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {

        android.util.Log.i(TAG, "onSurfaceTextureDestroyed: ");
        // Returning false tells TextureView not to release the SurfaceTexture, so it remains
        // available to the GLThread.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        android.util.Log.i(TAG, "onSurfaceTextureSizeChanged: " + width + " " + height);
        glThread.onWindowResize(width, height);
    }


    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    public void setGlThread(GLThread glThread) {
        this.glThread = glThread;
    }
}
