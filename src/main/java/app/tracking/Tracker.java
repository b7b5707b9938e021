package app.tracking;

import androidx.fragment.app.Fragment;

/**
 * Makes the scanner screens' embedded scanner (CoreModel.createTracker): a fragment that reads a
 * code for the host fragment that embeds it.
 */
public interface Tracker {

    Fragment createFragment(Fragment host);

    Fragment createScannerFragment(Fragment host);
}
