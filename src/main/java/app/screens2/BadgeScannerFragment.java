/*
 * Hosts a camera scanner fragment, supplied by ProductCore's tracker, inside a child container and
 * closes the screen once a non-empty code arrives or the user picks manual entry. onViewCreated
 * removes the stored scanner code before attaching the scanner, so a value found later under
 * "pref_scanner_code" was written by onScanResult during this visit. Choosing manual entry sets a
 * boolean flag in the default preferences instead. Permission results are passed on to the
 * embedded scanner, and the options menu is emptied while this screen is shown.
 */
package app.screens2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.model.PreferencesStore;

import app.config.SemanticStrings;

import app.res2.LayoutRes;
import app.res2.ResourceIds;

import app.sync.SyncPrefs;

import app.util.AppLog;

import scanner.ScanListener;
import scanner.ScanResult;

public class BadgeScannerFragment extends app.screens2.BaseFragment implements ScanListener {
    private Fragment scannerFragment;

    /**
     * Does nothing while the fragment is detached and getActivity returns null.
     */
    private void goBack() {
        ComponentActivity activity = getActivity();

        if (activity != null) {
            activity.onBackPressed();
        }
    }

    private void onManualEntryClick(View view) {
        // remember that manual entry was chosen
        PreferencesStore
            .getDefaultPreferences()
            .putBoolean("badge_scanner_enter_manual", true);

        // The flag is written before navigating back, so it is already stored when the back
        // navigation runs.
        goBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.badgeScanner, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final TextView strapline = (TextView) view.findViewById(ResourceIds.strapline);
        strapline.setText(SemanticStrings.getQrCodeScannerInstructionalTitle());

        final BadgeScannerFragment thisRef = this;

        final Button manualButton = (Button) view.findViewById(ResourceIds.manualButton);
        manualButton.setOnClickListener(thisRef::onManualEntryClick);

        // clear any stale results ready for result handling
        SyncPrefs.removePref("pref_scanner_code");

        // request the scanner fragment and attach it
        ProductCore productCore = ProductCore.getInstance();

        // Passing this fragment as the listener is what routes scan results to onScanResult.
        this.scannerFragment = productCore.createTracker().createFragment(this);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Using replace swaps out any fragment already in the container, so a recreated view does
        // not stack a second scanner.
        transaction.replace(ResourceIds.scannerContainer, scannerFragment);
        transaction.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // forward the result to the embedded scanner fragment
        if (scannerFragment != null) {
            // The field stays null until onViewCreated has run, so an early result is dropped.
            scannerFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onScanResult(ScanResult scanResult) {
        String result = scanResult.getValue();

        // A null or empty value is ignored and the scanner stays open.
        if (!TextUtils.isEmpty(result)) {
            AppLog.verbose("BadgeScanner_Fragment", "Scanned: " + result);

            // store the result, then return
            SyncPrefs.putPref("pref_scanner_code", result);

            goBack();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            // Removes every item already in the menu.
            menu.clear();
        }
    }
}
