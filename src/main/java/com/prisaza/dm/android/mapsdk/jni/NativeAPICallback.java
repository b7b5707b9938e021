package com.prisaza.dm.android.mapsdk.jni;

/**
 * Interface for Callbacks that are invoked when callback is added through {@link NativeAPI#addCallback(NativeAPICallback)}
 */
public interface NativeAPICallback {
    /**
     * Load events: onStartLoad comes first, then either onFailLoad with an error code or
     * onFinishLoad.
     */
    void onStartLoad();

    void onFailLoad(int errorCode);

    void onFinishLoad();

    /**
     * Invoked when single tap gesture on map occurs
     *
     * @param features          The features that are located in the place where the tap has occurred.
     * @param touchCoordinates  Array containing the coordinates where the user first tapped on the screen [x, y]
     */
    void onSingleTap(long[] features, double[] touchCoordinates);

    /**
     * Invoked when long press event happens on the map
     *
     * @param features         The features that are located in the place where the tap has occurred.
     * @param touchCoordinates Array containing the coordinates where the user first tapped on the screen [x, y]
     */
    void onLongPress(long[] features, double[] touchCoordinates);

    /**
     * Invoked whenever the camera of the map has moved or changed.
     */
    void onCameraChanged();
}
