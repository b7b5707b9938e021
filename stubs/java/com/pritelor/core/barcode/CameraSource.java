package com.pritelor.core.barcode;

import android.content.Context;

import com.google.android.gms.vision.Detector;

/**
 * Stand-in for the camera source that feeds a detector with preview frames (there is no camera
 * here): it keeps the settings it is built and set with, and runs while a preview has started it.
 */
public class CameraSource {
    private final Detector<?> detector;
    private int facing;
    private int previewWidth;
    private int previewHeight;
    private float fps;
    private String focusMode;
    private String flashMode;
    private float zoom = 1f;
    private boolean running;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    /**
     * Only sets the running flag: no camera opens, no frames reach the detector, and the preview
     * size, fps, focus, flash and zoom stored here are never applied.
     */
    void start() {
        running = true;
    }

    void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public void release() {
        stop();
        detector.release();
    }

    public void setFlashMode(String flashMode) {
        this.flashMode = flashMode;
    }

    public String getFlashMode() {
        return flashMode;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public float getZoom() {
        return zoom;
    }

    public static class Builder {
        private final CameraSource source;

        public Builder(Context context, Detector<?> detector) {
            source = new CameraSource(detector);
        }

        public Builder setFacing(int facing) {
            source.facing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            source.previewWidth = width;
            source.previewHeight = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            source.fps = fps;
            return this;
        }

        public Builder setFocusMode(String focusMode) {
            source.focusMode = focusMode;
            return this;
        }

        public Builder setFlashMode(String flashMode) {
            source.flashMode = flashMode;
            return this;
        }

        public CameraSource build() {
            return source;
        }
    }
}
