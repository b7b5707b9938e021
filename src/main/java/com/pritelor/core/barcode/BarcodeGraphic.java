/*
 * Draws one barcode's raw value on the overlay, in white 36-pixel text. The barcode is swapped in
 * by updateItem, which also asks for a redraw, while draw reads it when the overlay is drawn.
 */
package com.pritelor.core.barcode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * The graphic of one tracked barcode: its value, written on the overlay.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * It is volatile because updateItem and draw may run on different threads. A new barcode is
     * then seen by the next draw.
     */
    private volatile Barcode barcode;

    BarcodeGraphic(GraphicOverlay<?> overlay) {
        super(overlay);
        paint.setColor(Color.WHITE);
        paint.setTextSize(36f);
    }

    public Barcode getBarcode() {
        return barcode;
    }

    void updateItem(Barcode barcode) {
        this.barcode = barcode;
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Reading the field once into a local variable means a concurrent updateItem cannot change
        // the barcode between the null check and its use.
        Barcode shown = barcode;
        if (shown != null && shown.rawValue != null) {
            // The text baseline sits 16 pixels from the left edge, halfway down the canvas.
            canvas.drawText(shown.rawValue, 16f, canvas.getHeight() / 2f, paint);
        }
    }
}
