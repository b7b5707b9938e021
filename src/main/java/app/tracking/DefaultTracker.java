package app.tracking;

import androidx.fragment.app.Fragment;

import screens.BarcodeScannerFragment;

/**
 * The product's default scanner: the barcode scanner fragment, for badge and code scanning alike.
 */
public class DefaultTracker implements Tracker {

    @Override
    public Fragment createFragment(Fragment host) {
        return new BarcodeScannerFragment();
    }

    @Override
    public Fragment createScannerFragment(Fragment host) {
        return new BarcodeScannerFragment();
    }
}
