/*
 * Fragment that shows a barcode of the content stored under the pref_qr_code preference, with
 * instruction text as its title. onViewCreated finds the two views, and onActivityCreated, which
 * the lifecycle calls afterwards, fills them using the size and format from getStatusHolder.
 */
package app.qrcode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import app.config.SemanticStrings;

import app.events.Nav;

import app.res2.LayoutRes;
import app.res2.MenuRes;
import app.res2.ResourceIds;

import app.sync.SyncPrefs;

import app.screens2.BaseFragment;

public class BarcodeViewerFragment extends BaseFragment {
    private ImageView qrImageView;
    private TextView titleView;

    private void goBack() {
        ComponentActivity activity = getActivity();
        // Hands off to the activity's back handling; a null activity makes this a no-op.
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    @Override 
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Nav statusHolder = getStatusHolder();
        // generate returns null when encoding fails, and setImageBitmap(null) then leaves the
        // image empty.
        this.qrImageView.setImageBitmap(new QrCodeGenerator(statusHolder.getWidth(), statusHolder.getHeight(), statusHolder.getBarcodeFormat(), SyncPrefs.getPref("pref_qr_code", "")).generate());
        this.titleView.setText(SemanticStrings.getQrAlertViewControllerInstructions());
    }

    @Override 
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing first drops items already in the menu, so only this fragment's items show.
        menu.clear();
        menuInflater.inflate(MenuRes.menu, menu);
    }

    @Override 
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(LayoutRes.barcodeViewer, viewGroup, false);
    }

    @Override 
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == ResourceIds.backItem) {
            goBack();
        }
        // Returns true for every item, so all selections count as handled here, not only back.
        return true;
    }

    @Override 
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These lookups have to run before onActivityCreated, which dereferences both fields.
        this.qrImageView = (ImageView) view.findViewById(ResourceIds.qrImage);
        this.titleView = (TextView) view.findViewById(ResourceIds.title);
    }
}
