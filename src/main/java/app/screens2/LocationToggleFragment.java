/*
 * Lists the beacon component's active venues and offers a toggle that starts or stops beacon
 * scanning after checking location permissions. bindViews sets the toggle from the current
 * permissions and scan state before attaching its listener. On denial onToggleChanged unchecks the
 * toggle and requests the permissions with code 5. For that code, onRequestPermissionsResult
 * checks the toggle again, which reruns onToggleChanged and starts the scan. Beacon range events
 * reload the list, and tapping a venue posts navigation to it.
 */
package app.screens2;

import android.Manifest;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.model.Venue;

import app.beacon.BeaconComponent;
import app.config.AppConfig;
import app.config.SemanticStrings;
import app.events.Nav;
import app.res2.LayoutRes;
import app.res2.ResIdsSecond;
import app.res2.ResourceIds;
import app.res2.StringRes;
import app.util.ReplaceInfoUtil;
import app.util.SqlCursorLoader;

import app.permission.BluetoothHelper;

import io.Subscribe;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import events.BeaconRangeEvent;

import messages.MessageView;
import snackbar.SnackbarBuilder;

/**
 * Lists the venues near the user and lets the user toggle beacon based location updates.
 */
public class LocationToggleFragment extends BaseLocationFragment  {

    /**
     * Obtained when the fragment is constructed; its delegate manager runs the scan.
     */
    private BeaconComponent beaconService = ProductCore.getInstance().getComponent(BeaconComponent.class);

    private CompoundButton toggle;

    private BluetoothHelper locationPermissions;

    public LocationToggleFragment() {
            //specifically requesting fine permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            locationPermissions = new BluetoothHelper(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        } else {
            locationPermissions = new BluetoothHelper(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    private void onToggleChanged(CompoundButton buttonView, boolean isChecked) {

        if (isChecked) {
            //switch permission checking
            switch (locationPermissions.checkAll(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                case ALL_GRANTED:
                    //all good, act normally
                    break;
                // A partial grant shows a warning but still falls through to startScan.
                case PARTIAL_GRANTED:
                    //tell user a permission is missing
                    SnackbarBuilder.create().message(StringRes.location_fine_permission_missing).duration(MessageView.ToastDuration.LONG).show();
                    break;
                case DENIED:
                    // Unchecking fires the listener with false, which stops scanning before the
                    // request is made.
                    buttonView.setChecked(false); //revert the toggle
                    // request the permission with a rationale
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Request code 5 is matched in onRequestPermissionsResult; from Q on, the
                        // rationale covers background location.
                        locationPermissions.requestResource(StringRes.location_background_permission_rationale, this, 5);
                    } else {
                        locationPermissions.requestResource(StringRes.location_permission_rationale, this, 5);
                    }
                    return;
                default:
                    return;
            }

            beaconService.getDelegateManager().startScan();
        } else {
            beaconService.getDelegateManager().stopScan();
        }
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(requireActivity(), ResIdsSecond.ic_location);
    }

    @Override
    public String getTitle() {
        return SemanticStrings.getLocationTitle();
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    protected void populateMenu(Menu refMenu) {
    }

    @Override
    protected void bindViews(View root) {
        super.bindViews(root);
        toggle = (CompoundButton) root.findViewById(ResourceIds.location_toggle);

        toggle.setText(SemanticStrings.getAroundMeToggle());
        // Set before the listener is attached, so the initial state neither starts nor stops a
        // scan.
        toggle.setChecked(locationPermissions.isAllGranted() && beaconService.getDelegateManager().isActive());

        //updates the beacon delegate manager on change
        toggle.setOnCheckedChangeListener(
                (buttonView, isChecked) -> onToggleChanged(buttonView, isChecked)
        );

        // Hidden until updateToggleVisibility decides.
        toggle.setVisibility(View.GONE);
    }

    @Override
    protected void updateToggleVisibility(boolean busy) {
        super.updateToggleVisibility(busy);
        // update the toggle view
        if (toggle != null) {
            //check if we have beacons enabled
            //hide it when its busy
            toggle.setVisibility(beaconService.getDelegateManager().isActive() && !busy ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected SqlCursorLoader createItemLoader() {
        // The serials go into a set, so a venue listed twice is loaded once.
        List<Venue> levels = beaconService.getPrefs().getActiveVenues();

        Set<Long> levelSerials = new HashSet<Long>();
        for (Venue l : levels) {
            levelSerials.add(l.getSerial());
        }

        return Venue.createVenueSetLoader(getActivity(), levelSerials);
    }

    @Override
    protected boolean isEnabledByDefault() {
        return true; //location is enabled by default
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutRes.fragment_location_toggle, container, false);
        bindViews(root);

        return root;
    }

    @Override
    protected void onRefresh() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 5:
                switch (locationPermissions.checkResults(grantResults, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    case ALL_GRANTED:
                    case PARTIAL_GRANTED:
                        // Checking the toggle reruns onToggleChanged, which now finds the
                        // permissions granted and starts scanning.
                        toggle.setChecked(true);
                        break;
                    case DENIED:
                        // On denial the toggle stays off, since onToggleChanged already unchecked
                        // it.
                        locationPermissions.handleResult(grantResults, getActivity());
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @Subscribe
    public void onInRangeBeaconActionsChanged(BeaconRangeEvent beaconRangeEvent) {
        // Reloads the list through createItemLoader, which reads the active venues again.
        initLoader();
    }

    @Override
    protected void openItem(long serial) {
        Venue v = new Venue(serial);
        Nav toVenue = new Nav(v);
        // The venue opens on the tab configured for this screen.
        toVenue.setTab(AppConfig.getAroundMeVenueDefaultTab());
        ReplaceInfoUtil.post(toVenue);
    }
}
