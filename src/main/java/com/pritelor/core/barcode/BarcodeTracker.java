package com.pritelor.core.barcode;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

import scanner.BarcodeListener;
import scanner.BarcodeResult;

/**
 * Makes the tracker of each barcode the detector finds: it shows the barcode's graphic on the
 * overlay while the barcode is in view and tells the listener of each barcode newly found.
 */
public class BarcodeTracker implements MultiProcessor.Factory<Barcode> {
    private final GraphicOverlay<BarcodeGraphic> overlay;
    private final BarcodeListener listener;

    public BarcodeTracker(GraphicOverlay<BarcodeGraphic> overlay, BarcodeListener listener) {
        this.overlay = overlay;
        this.listener = listener;
    }

    @Override
    public Tracker<Barcode> create(Barcode item) {
        final BarcodeGraphic graphic = new BarcodeGraphic(overlay);
        return new Tracker<Barcode>() {
            @Override
            public void onNewItem(int id, Barcode barcode) {
                overlay.add(graphic);
                graphic.updateItem(barcode);
                listener.onBarcodeDetected(new BarcodeResult(barcode.rawValue));
            }

            @Override
            public void onUpdate(Barcode barcode) {
                graphic.updateItem(barcode);
            }

            @Override
            public void onDone() {
                overlay.remove(graphic);
            }
        };
    }
}
