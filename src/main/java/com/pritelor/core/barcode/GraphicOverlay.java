/*
 * Keeps a list of graphics and draws them over the camera preview. The graphics are added and
 * removed by detector trackers while the UI thread draws them. One lock guards the list for all of
 * these. Every change asks for a redraw.
 */
package com.pritelor.core.barcode;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A view over the camera preview that draws one graphic for each item the detector tracks.
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {
    /**
     * Guards the list, because add, remove and clear may come from other threads while onDraw
     * iterates it. Without the lock, onDraw could meet a ConcurrentModificationException.
     */
    private final Object lock = new Object();
    private final List<T> graphics = new ArrayList<>();

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void add(T graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        // The redraw is requested outside the lock. postInvalidate works from any thread, and the
        // draw waits on the lock anyway.
        postInvalidate();
    }

    public void remove(T graphic) {
        synchronized (lock) {
            // Removing a graphic that is not in the list leaves the list unchanged.
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    /** The graphic added first and still shown, or null. */
    public T getFirstGraphic() {
        synchronized (lock) {
            return graphics.isEmpty() ? null : graphics.get(0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            // Graphics are drawn in the order they were added, so a later one paints over an
            // earlier one.
            for (T graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }

    /** One item drawn on the overlay. */
    public abstract static class Graphic {
        private final GraphicOverlay<?> overlay;

        protected Graphic(GraphicOverlay<?> overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        public void postInvalidate() {
            // A graphic cannot redraw only itself, so any change to it redraws the whole overlay.
            overlay.postInvalidate();
        }
    }
}
