/*
 * Hosts a MapView inside a platform Fragment and forwards the fragment lifecycle calls to it. The
 * view and an HDMLocationProvider bound to it are created together in onCreateView and released
 * together in onDestroyView. Outside that window the load and permission methods do nothing.
 * Location updates start when the location permission result arrives and stop in onStop. The load
 * methods pass the caller's ReadyDelegate directly to the view's asynchronous loaders.
 */
package com.prisaza.dm.android.mapsdk;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * MapFragment class is a pure UI-Component, where all lifecycle methods, received by MapView
 * are passed through. A MapFragment simply displays a MapView instance
 */
public class MapFragment extends Fragment {

    /**
     * Assigned in onCreateView and cleared in onDestroyView, so every read is null-checked in case
     * a caller reaches the fragment while it has no view.
     */
    public MapView mapView;
    /**
     * Shares its lifetime with mapView, since it is built around that view and released with it.
     */
    private HDMLocationProvider _locationProvider = null;

    public void checkPermission(Activity activity) {
        if (_locationProvider != null) {
            _locationProvider.checkPermission(activity);
        }
    }

    public HDMLocationProvider getLocationProvider() {
        return _locationProvider;
    }

    public void loadMap(MapView.ReadyDelegate readyDelegate) {
        if (mapView != null)
            mapView.loadAsync(readyDelegate);
    }

    public void loadMapFromAssets(MapView.ReadyDelegate readyDelegate) {
        if (mapView != null)
            mapView.loadAsyncAssets(readyDelegate);
    }

    /**
     * A null or empty mapConfig falls back to loadAsync, the same call loadMap makes. For example,
     * "" takes the fallback, while any non-empty string is passed to loadAsyncDataPackage.
     */
    public void loadMapFromDataPackage(String mapConfig, MapView.ReadyDelegate readyDelegate) {
        if (mapView != null) {
            if (TextUtils.isEmpty(mapConfig)) {
                mapView.loadAsync(readyDelegate);
            } else {
                mapView.loadAsyncDataPackage(mapConfig, readyDelegate);
            }
        }
    }

    /**
     * Uses the same empty-string fallback as loadMapFromDataPackage, but a non-empty mapConfig
     * goes to loadAsyncDataPath.
     */
    public void loadMapFromDataPath(String mapConfig, MapView.ReadyDelegate readyDelegate) {
        if (mapView != null) {
            if (TextUtils.isEmpty(mapConfig)) {
                mapView.loadAsync(readyDelegate);
            } else {
                mapView.loadAsyncDataPath(mapConfig, readyDelegate);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mapView is only assigned in onCreateView, which comes after onCreate, so this forwards
        // the bundle only when a view is already present.
        if (mapView != null) {
            mapView.onCreate(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mapView = new MapView(inflater.getContext());
        // The new view receives the saved state here because it did not yet exist when onCreate
        // ran.
        mapView.onCreate(savedInstanceState);
        // A new provider is built for each new view, so it never refers to an earlier, destroyed
        // view.
        _locationProvider = new HDMLocationProvider(mapView);
        return mapView;
    }

    @Override
    public void onDestroyView() {
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        if (_locationProvider != null) {
            // The provider's view and location manager references are cleared before the provider
            // is dropped, so it keeps no link to the destroyed view.
            _locationProvider._mapView = null;
            _locationProvider.locationManager = null;
            _locationProvider = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        if (mapView != null) {
            mapView.onLowMemory();
        }
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 489 is the request code of the location permission request
        if (requestCode == 489) {
            // Updates start whatever grantResults contains, and nothing happens if the view has
            // already been torn down.
            if (_locationProvider != null) {
                _locationProvider.startLocationUpdates(this.getActivity());
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if (mapView != null) {
            mapView.onSaveInstanceState(bundle);
        }
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Location updates are stopped before the map view itself is stopped.
        if (_locationProvider != null) {
            _locationProvider.stopLocationUpdates();
        }
        if (mapView != null) {
            mapView.onStop();
        }
    }

}
