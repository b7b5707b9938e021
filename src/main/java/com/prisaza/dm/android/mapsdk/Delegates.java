/*
 * Groups the map's callback interfaces: camera changes, the load lifecycle with an API_State error
 * code on failure, and single taps and long presses reporting tapped features with a point.
 */
package com.prisaza.dm.android.mapsdk;

import java.util.List;

public interface Delegates {
    interface CameraDelegate {
        void onCameraChanged();
    }

    interface LoadDelegate {
        void onFailLoad(@ApiStates.API_State int errorCode);
        void onFinishLoad();
        void onStartLoad();
    }

    interface TapDelegate {
        void onLongPress(List<HDMFeature> tappedFeatures, HDMVec3 gpsPoint);
        void onSingleTap(List<HDMFeature> tappedFeatures, HDMVec3 gpsPoint);
    }
}
