package app.tracking;

import androidx.fragment.app.Fragment;

import app.screens2.BarcodeScanFragment;
import scanner.ScanListener;
import scanner.ScanResult;

/**
 * The product's default scanner: the barcode scanner fragment, whose codes go to the listener,
 * for badge and code scanning alike.
 */
public class DefaultTracker implements Tracker {

    @Override
    public Fragment createFragment(ScanListener listener) {
        BarcodeScanFragment fragment = new BarcodeScanFragment();
        fragment.setBarcodeListener(barcode -> listener.onScanResult(new ScanResult(barcode.getValue())));
        return fragment;
    }

    @Override
    public Fragment createScannerFragment(ScanListener listener) {
        return createFragment(listener);
    }
}
