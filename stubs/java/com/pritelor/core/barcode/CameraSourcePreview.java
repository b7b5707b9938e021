package com.pritelor.core.barcode;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the camera preview (there is no camera here): a plain frame around the graphic
 * overlay that starts and stops its camera source; it shows no picture.
 */
public class CameraSourcePreview extends FrameLayout {
    private CameraSource source;

    public CameraSourcePreview(Context context) {
        super(context);
    }

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start(CameraSource source, GraphicOverlay<?> overlay) {
        this.source = source;
        if (source != null) {
            source.start();
        }
    }

    public void stop() {
        if (source != null) {
            source.stop();
        }
    }

    public void release() {
        if (source != null) {
            source.release();
            source = null;
        }
    }
}
