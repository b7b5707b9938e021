/*
 * Hosts a MapView inside an androidx Fragment and forwards the fragment lifecycle calls to it.
 * onCreateView builds the view together with an HDMLocationProvider bound to it, and onDestroyView
 * releases both. The load and permission methods therefore do nothing while no view exists.
 * Location updates start once the location permission result arrives and stop in onStop.
 */
package com.prisaza.dm.android.mapsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * MapSupportFragment class is a pure UI-Component, where all lifecycle methods, received by MapView
 * are passed through. A MapSupportFragment simply displays a MapView instance
 */
public class MapSupportFragment extends Fragment {

    /**
     * Assigned in onCreateView and nulled in onDestroyView, and every read checks for null.
     */
    public MapView mapView;
    private HDMLocationProvider _locationProvider = null;

    /**
     * The framework needs this public no-argument constructor to re-create the fragment.
     */
    public MapSupportFragment() {  }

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
     * A null or empty mapConfig falls back to loadAsync, as loadMap does. Only a non-empty string
     * reaches loadAsyncDataPackage.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the superclass, so it adds no handling of its own.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The view is created later, in onCreateView, so this forwards only when a view is already
        // present.
        if (mapView != null) {
            mapView.onCreate(bundle);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mapView = new MapView(inflater.getContext());
        // The saved state reaches the new view here because the view did not exist during
        // onCreate.
        mapView.onCreate(savedInstanceState);
        // The provider is rebuilt with every new view, so it always refers to the current one.
        _locationProvider = new HDMLocationProvider(mapView);
        return mapView;
    }

    @Override
    public void onDestroyView() {

        if(mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }

        if (_locationProvider != null) {
            // The provider's links to the destroyed view and its location manager are cut before
            // the provider is dropped.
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
        // The view is paused before the superclass call, which is the reverse of the order used in
        // onResume.
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // 489 is the request code of the location permission request
        if(requestCode == 489) {
            if (_locationProvider != null) {
                // Starts updates without inspecting grantResults, and skips them if the view is
                // already gone.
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
        // Location updates are stopped before the map view's own onStop.
        if (_locationProvider != null) {
            _locationProvider.stopLocationUpdates();
        }
        if (mapView != null) {
            mapView.onStop();
        }
    }
}
