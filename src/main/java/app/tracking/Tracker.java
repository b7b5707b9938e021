package app.tracking;

import androidx.fragment.app.Fragment;

import scanner.ScanListener;

/**
 * Makes the scanner screens' embedded scanner (CoreModel.createTracker): a fragment that reads
 * codes and hands each to the listener, the host screen that embeds it.
 */
public interface Tracker {

    Fragment createFragment(ScanListener listener);

    Fragment createScannerFragment(ScanListener listener);
}
