/*
 * Stand-in for the camera barcode scanner, which needs a device's camera: a plain, empty screen
 * that reads no code, so the scanner screens that embed it (and the "/barcode_scanner" route) run.
 */
package screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class BarcodeScannerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
