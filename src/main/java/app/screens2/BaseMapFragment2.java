/*
 * Supplies a Google Map fragment that, once its activity is created, reads a venue id from the
 * navigation Uri in its arguments. It then turns on the location button and the compass, and turns
 * on the my-location layer when the location permissions are granted. Every map change goes
 * through loadMapAsync, which wraps the ready GoogleMap in a new MapController for each request,
 * so each feature registers its own callback. The mapController field must be set, for example
 * through setMapData, before moveCameraToVenue's callback runs, because the venue position and
 * zoom come from it.
 */
package app.screens2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.util.Consumer;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.model.Venue;

import app.ui.details.FragmentHost;
import app.ui.details.LocationHost;

import app.events.Nav;

import app.controller.VenueMapLoader;

import app.util.AppLog;

import app.permission.BluetoothHelper;

import app.model.types.FragmentMode;

import mapview.MapController;

/**
 * Abstract class that provides a base Google Map v2 fragment
 * 
 */
public abstract class BaseMapFragment2 extends SupportMapFragment implements FragmentHost {

	protected LocationHost mapController;
	protected Venue venue;

	private Nav navigation;

	// Permissions helper for location
	private final BluetoothHelper locationPermissions = new BluetoothHelper(
			Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

	/**
	 * Enable my location (requires permissions)
	 */
	@SuppressLint("MissingPermission")
	private void enableMyLocation() {
		setupLocationButton();
		setupCompass();
		// The button and compass are set up whatever the permission state; only the location layer
		// waits for the permissions.
		if (locationPermissions.isAllGranted()) {
			loadMapAsync(BaseMapFragment2::enableLocationLayer
				);
		} 
	}

	private void loadVenueFromArgs() {
		// fetch the venue
		try  {
			final String serial = getNavigationArgs().getSerial();
			// A serial of "42" gives Venue(42), while "0" or a negative id leaves venue unchanged
			// and non-numeric text is only logged.
			final long id = Long.parseLong(serial);
			if (id > 0) {
				venue = new Venue(id);
			}
		} catch (NumberFormatException e) {
			AppLog.verbose("BasicMapFragment", "getVenueFromArgs");
		}
	}

	private static void enableLocationLayer(MapController mapController) {
		mapController.setMyLocationEnabled(true);
	}
	
	private void moveToVenue(MapController map) {
		final LatLng venueLatLng = getVenueLatLng();

		// if there is a venue then zoom
		if (venueLatLng != null) {
			// The zoom is read from the mapController field, not from the map passed in.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(
					venueLatLng, mapController.getZoom()));
		}
	}

	private void enableLocationButton(MapController mapController) {
		mapController.getUiSettings().setMyLocationButtonEnabled(true);
	}

	private void enableCompass(MapController mapController) {
		mapController.getUiSettings().setCompassEnabled(true);
	}

	private void setupLocationButton() {
		loadMapAsync(this::enableLocationButton);
	}
	
	private void setupCompass() {
		final BaseMapFragment2 self = this;
		loadMapAsync(self::enableCompass);
	}
	
	/**
	 * Move the camera to the venue location
	 */
	public void moveCameraToVenue() {
		final BaseMapFragment2 self = this;
		loadMapAsync(self::moveToVenue);
	}

	/**
	 * Hands the map's controller to the callback once the map is ready
	 *
	 * @param callback the callback
	 */
	protected void loadMapAsync(Consumer<MapController> callback) {
		// Each call requests the map again, so callbacks queued by several calls run separately,
		// each with its own MapController wrapper.
		getMapAsync(map -> callback.accept(new MapController(map)));
	}

	/**
	 * Get the lat/lng
	 *
	 * @return the lat/lng for the venue
	 */
	protected LatLng getVenueLatLng() {
		return mapController.getLocation();
	}
	
	/**
	 * Get the navigation arguments
	 * 
	 * @return a navigation
	 */
	protected Nav getNavigationArgs() {
		// The Nav is built once from the "navigation" Uri and cached; if the argument is missing
		// it stays null and the lookup is retried on every call.
		if (navigation == null) {
			Bundle args = getArguments();
			if (args != null) {
				Uri uri = args.getParcelable("navigation");
				if (uri != null) {
					navigation = new Nav(uri);
				}
			}
		}
		return navigation;
	}

	/**
	 * Set the map loader
	 * 
	 * @param mapController the loader
	 */
	protected void setMapData(VenueMapLoader mapController) {
		this.mapController = mapController;
	}
	
	@Override
	public Nav getStatusHolder() {
		return getNavigationArgs();
	}

	@Override
	public CharSequence getTitle() {
		return getNavigationArgs().getTitle();
	}

	@Override
	public Context getThemeContext() {
		return null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadVenueFromArgs();
		enableMyLocation();
	}

	@Override
	public boolean handleBackPress() {
		return false;
	}

	@Override
	public void applyOptions(FragmentMode options) {
	}

	@Override
	public FragmentMode getOptions() {
		return FragmentMode.SLAVE;
	}

}
