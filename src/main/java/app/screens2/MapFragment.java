/*
 * Shows the venue map once the base class has loaded it asynchronously. When the activity exists,
 * it wires the given controller's location and marker listeners. It also gives the base class a
 * VenueMapLoader whose callback moves the camera to the venue once the map is ready. Back presses
 * behave differently when the arguments mark this fragment as the slave side.
 */
package app.screens2;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;

import geo.LocationCallback;

import kotlin.Unit;

import app.controller.VenueMapLoader;

import mapview.MapController;

public class MapFragment extends BaseMapFragment2 {

    private final MapController.LocationListener locationListener = location -> onLocationSelected(location);

    private static void onLocationSelected(LatLng location) {
    }

    /**
     * Returns Unit so it can be passed as a method reference where a Kotlin function is expected.
     */
    private Unit onMapReady() {
        moveCameraToVenue();
        return Unit.INSTANCE;
    }

    private void loadMap(MapController mapController) {

        final FragmentActivity activity = getActivity();
        if (activity != null) {

            mapController.setLocationListener(locationListener);

            LocationCallback locationCallback = new LocationCallback(mapController, this::onMapReady);
            setMapData(new VenueMapLoader(venue, locationCallback));

            this.mapController.attachMap(activity);
            this.mapController.setMarkerListener(mapController);
        }
    }

    protected final boolean isSlaveSide() {
        Bundle bundle = getArguments();
        // A missing bundle or a missing "side" value gives false, because equals is called on the
        // literal.
        return ((bundle != null) && ("slave".equals(bundle.getString("side"))));
    }

    @Override
    public boolean handleBackPress() {
        // the slave side pops the back stack itself
        boolean superResult = false;
        if (isSlaveSide()) {
            if (getActivity() != null) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
            // The press counts as handled even when there is no activity to pop from.
            superResult = true;
        } else {
            superResult = super.handleBackPress();
        }

        return superResult;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadMapAsync(this::loadMap);
    }
}
