/*
 * Hosts a scanner view and hands back the scanned code through shared preferences. onViewCreated
 * clears the stored code and places a child scanner fragment, built by ProductCore's tracker with
 * this fragment as listener, into the container. Each ScanResult goes through handleScannedCode,
 * which drops a code that repeats the last one too soon, then stores it under "pref_scanner_code"
 * and closes the screen with a back press. Permission results are forwarded to that child
 * fragment.
 */
package app.screens2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pritelor.core.model.ProductCore;

import java.util.Date;

import app.config.AppConfig;

import app.res2.LayoutRes;
import app.res2.ResourceIds;

import app.sync.SyncPrefs;

import scanner.ScanListener;
import scanner.ScanResult;

/**
 * The fragment for the scanner.
 */
public class ScannerFragment extends BaseDialogFragment implements ScanListener {

    /**
     * The last scan time.
     */
    private Date lastScanTime;

    /**
     * The last scanned code.
     */
    private String lastCode;

    /**
     * Simply close the page.
     */
    private void closeScanner() {
        // The activity is null once the fragment is detached, and then nothing is closed.
        final ComponentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    private void handleScannedCode(String code) {
        // Prevent repeated scans.
        if (code != null && lastScanTime != null &&
                TextUtils.equals(lastCode, code)) {
            // Wall-clock milliseconds since the last accepted scan. With an interval of 2000, the
            // same code arriving 1500 ms later is dropped, while one arriving at 2500 ms is
            // accepted.
            final long timeDelta = new Date().getTime() - lastScanTime.getTime();
            if (timeDelta <= AppConfig.getScanRepeatInterval()) {
                // Do not repeat scans that happen within the configured interval.
                return;
            }
        }
        // Update.
        lastCode = code;
        // Only accepted scans reach this point, so rejected repeats never push the window forward.
        lastScanTime = new Date();

        // Set the value.
        SyncPrefs.putString("pref_scanner_code", code);

        // Close.
        closeScanner();
    }

    @Override
    public void onScanResult(ScanResult result) {
        // Scan result.
        handleScannedCode(result.getValue());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(LayoutRes.scannerLayout, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Propagates to the nested scanner fragment.
        final Fragment fragment = getChildFragmentManager().findFragmentById(ResourceIds.containerId);
        // The child is missing if the container holds no fragment, and then the result is dropped.
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Clear the previous code.
        SyncPrefs.remove("pref_scanner_code");

        // The text.
        final TextView scannerText = (TextView) view.findViewById(ResourceIds.scannerTextId);
        // Without a status holder, the text keeps whatever the layout sets.
        if (getStatusHolder() != null) {
            scannerText.setText(getStatusHolder().getMessageValue());
        }

        // Get the fragment.
        final Fragment fragment = ProductCore.getInstance().createTracker().createScannerFragment(this);

        // Add it.
        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Replace removes any fragment already in the container, so a recreated view never stacks
        // two scanners.
        transaction.replace(ResourceIds.containerId, fragment);
        transaction.commit();
    }
}
