package com.google.android.gms.vision;

import android.util.SparseArray;

/**
 * Stand-in for Google Play services' vision detector (not served here): hands the items found in
 * a frame to its processor. Here no camera delivers frames, so it is never operational; receiving
 * detections still passes them on.
 */
public abstract class Detector<T> {
    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    public boolean isOperational() {
        return false;
    }

    /** Hands the items of one frame, by their tracking ids, to the processor. */
    public void receiveDetections(SparseArray<T> items) {
        if (processor != null) {
            processor.receiveDetections(items);
        }
    }

    public void release() {
        if (processor != null) {
            processor.release();
        }
    }

    public interface Processor<T> {
        void receiveDetections(SparseArray<T> items);

        void release();
    }
}
