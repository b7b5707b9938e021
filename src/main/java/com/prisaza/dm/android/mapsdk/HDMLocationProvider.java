/*
 * Relays location fixes from the device's enabled location providers to the map view.
 * checkPermission must first ask for the permission. Until it is granted, startLocationUpdates
 * does nothing. stopLocationUpdates ends the updates started there.
 */
package com.prisaza.dm.android.mapsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.prisaza.dm.android.utils.PermissionHelper;

/**
 * Hands the device's location fixes to the map view (MapView.updateLocation), once the location
 * permission is granted (PermissionHelper asks for it with request code 489).
 */
public class HDMLocationProvider implements LocationListener {
    public MapView _mapView;
    /**
     * Stays null until startLocationUpdates runs with the permission granted. That is why
     * stopLocationUpdates checks it.
     */
    public LocationManager locationManager;

    public HDMLocationProvider(MapView mapView) {
        _mapView = mapView;
    }

    public void checkPermission(Activity activity) {
        PermissionHelper.checkAccessLocationPermission(activity);
    }

    @SuppressLint("MissingPermission")
    public void startLocationUpdates(Activity activity) {
        // Without an activity or the granted permission it returns silently. No updates start, and
        // it does not ask for the permission.
        if (activity == null || !PermissionHelper.isAccessLocationPermissionGranted(activity)) return;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Only providers enabled at this moment are used; one enabled later is not picked up until
        // this runs again. Each provider sends a fix at most once a second, and only after a move
        // of at least 1 m. Every provider's fixes go to the same map view.
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, 1000L, 1f, this);
        }
    }

    public void stopLocationUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes may keep arriving after the map view is cleared; they are then dropped.
        if (_mapView != null) {
            _mapView.updateLocation(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
