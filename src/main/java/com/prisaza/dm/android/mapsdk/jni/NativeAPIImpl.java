/*
 * Bridges the Java map SDK to a native map engine through JNI, and exposes it as one shared object
 * that implements NativeAPI. The static initializer loads the native libraries and runs the
 * one-time native init, and only then builds that object. Nearly every public method follows the
 * same path: it logs the call, runs checkState so that a zero nativePointer raises
 * NativeAPIIllegalStateException, and then passes its arguments, mostly as given, to a matching
 * private native method. Events come back from native code through private methods such as
 * onCameraChanged and onSingleTap. Each of these fans the event out to every NativeAPICallback in
 * the callbacks array while holding the lock on that array.
 */
package com.prisaza.dm.android.mapsdk.jni;

import android.util.Log;
import android.util.SparseArray;

import com.prisaza.dm.android.mapsdk.HDMFeature;
import com.prisaza.dm.android.mapsdk.exceptions.NativeAPIIllegalStateException;
import com.prisaza.dm.android.mapsdk.utils.Logger;
import com.prisaza.dm.android.mapsdk.utils.UIColor;

/**
 * The class is final and its constructor is private, so the object built in the static block is
 * the only one this class creates. Every caller therefore shares one nativePointer and one
 * callback list.
 */
public final class NativeAPIImpl implements NativeAPI {
    /**
     * Used by the android.util.Log calls in the static block and in moveToFeature. The Logger
     * instances carry their own tag strings, so these lines may appear under a different tag in
     * the log.
     */
    private static final String TAG = "sdk::native-api";

    /**
     * Assigned in the static block after nativeInit. If a library load or nativeInit throws, class
     * initialization fails, INSTANCE is never set, and later uses of the class fail with
     * NoClassDefFoundError.
     */
    private static final NativeAPIImpl INSTANCE;

    /**
     * Zero means no native object is available: checkState rejects calls while the field is 0, and
     * finalize destroys and resets it only when it is non-zero. The field is volatile, so a write
     * on one thread is seen by checkState on another. Java code in this class writes it only in
     * finalize, where it is set back to 0.
     */
    private volatile long nativePointer = 0;
    private final Logger logger = new Logger("map-sdk::native-api");
    /**
     * Holds registered listeners keyed by each callback's hashCode(). Two distinct callbacks with
     * equal hash codes share one slot, and the later put replaces the earlier one. The array
     * itself serves as the lock for every read and write of it.
     */
    private final SparseArray<NativeAPICallback> callbacks = new SparseArray<>();

    static {
        // A local logger is used because no instance exists yet while the static block runs, so
        // the instance logger field cannot be reached here.
        final var logger = new Logger("sdk::native-api");
        logger.v("load static");

        // Both libraries must be loaded before nativeInit runs below, because calling a native
        // method whose library is not loaded throws UnsatisfiedLinkError.
        System.loadLibrary("hdmmapcore");
        System.loadLibrary("c++_shared");

        Log.v(TAG, "native init");
        // Runs once, when the class is initialized and before INSTANCE exists, so the native side
        // is set up before any instance method can be called.
        NativeAPIImpl.nativeInit();

        Log.v(TAG, "MAPSDK VERSION_NAME: TelroLin\u2122 2.3.8.1921 8a22bacc");
        Log.v(TAG, "MAPSDK GIT_REVISION: 8a22bacc");

        // The instance is built last, so getInstance never hands out an object whose libraries
        // have not yet been loaded and initialized.
        INSTANCE = new NativeAPIImpl();
    }

    private NativeAPIImpl() {
    }

    /**
     * The static block finishes during class initialization before this method can run, so
     * INSTANCE is already non-null whenever it is returned here.
     */
    public static synchronized NativeAPIImpl getInstance() {
        return INSTANCE;
    }

    // NOTE: can be called from native

    @SuppressWarnings("unused")
    private void requestRender() {
        // Only logs. Nothing here starts a render or notifies a listener.
        logger.i("requestRender");
    }

    // NOTE: callbacks called from native

    @SuppressWarnings("unused")
    private void onCameraChanged() {
        // Holds the callbacks lock for the whole loop. Listeners therefore run in ascending
        // hashCode order, since SparseArray keeps its keys sorted, and an add or remove on another
        // thread waits until every listener has returned. If a listener throws, the loop stops,
        // the rest miss the event, and the exception propagates back into the native caller.
        logger.i("onCameraChanged");
        synchronized (callbacks) {
            for (int i = 0; i < callbacks.size(); i++)
                callbacks.get(callbacks.keyAt(i)).onCameraChanged();
        }
    }

    /**
     * Passes the native error code to each listener as is. With no listeners registered, the loop
     * does nothing and the failure is only logged.
     */
    @SuppressWarnings("unused")
    private void onFailLoad(int code) {
        logger.i("onFailLoad");
        synchronized (callbacks) {
            for (int i = 0; i < callbacks.size(); i++)
                callbacks.get(callbacks.keyAt(i)).onFailLoad(code);
        }
    }

    /**
     * Uses the same locked, in-order fan-out as onCameraChanged, with no arguments.
     */
    @SuppressWarnings("unused")
    private void onFinishLoad() {
        logger.i("onFinishLoad");
        synchronized (callbacks) {
            for (int i = 0; i < callbacks.size(); i++)
                callbacks.get(callbacks.keyAt(i)).onFinishLoad();
        }
    }

    /**
     * The same featureIds and coordinate arrays go to every listener. Arrays are passed by
     * reference, so a listener that changes them changes what later listeners see.
     */
    @SuppressWarnings("unused")
    private void onLongPress(final long[] featureIds, final double[] coordinate) {
        logger.i("onLongPress");
        synchronized (callbacks) {
            for (int i = 0; i < callbacks.size(); i++)
                callbacks.get(callbacks.keyAt(i)).onLongPress(featureIds, coordinate);
        }
    }

    /**
     * Native code supplies both arrays and nothing here checks them, so a null or empty array
     * reaches each listener exactly as received.
     */
    @SuppressWarnings("unused")
    private void onSingleTap(final long[] featureIds, final double[] coordinate) {
        logger.i("onSingleTap");
        synchronized (callbacks) {
            for (int i = 0; i < callbacks.size(); i++)
                callbacks.get(callbacks.keyAt(i)).onSingleTap(featureIds, coordinate);
        }
    }

    /**
     * Uses the same locked fan-out as the other events. Listeners are called in key order, not in
     * the order they were added.
     */
    @SuppressWarnings("unused")
    private void onStartLoad() {
        logger.i("onStartLoad");
        synchronized (callbacks) {
            for (int i = 0; i < callbacks.size(); i++)
                callbacks.get(callbacks.keyAt(i)).onStartLoad();
        }
    }

    @Override
    public void create(final int apiVersion) {
        logger.i("create");
        // Unlike the forwarding wrappers below, this runs no checkState, so it can be called while
        // nativePointer is still 0. apiVersion is forwarded unchanged.
        nativeCreate(apiVersion);
    }

    @Override
    public void destroy() {
        logger.i("destroy");
        // Also skips checkState, and it leaves nativePointer untouched on the Java side. finalize
        // is the only place in this class that tests the field and clears it.
        nativeDestroy();
    }

    @SuppressWarnings("synthetic-access")
    @Override
    public void addCallback(final NativeAPICallback callback) {
        synchronized (callbacks) {
            // Adding the same callback again just overwrites its slot, so it is still notified
            // once per event. A null callback throws NullPointerException from hashCode() before
            // the array changes.
            this.callbacks.put(callback.hashCode(), callback);
        }
    }

    @SuppressWarnings("synthetic-access")
    @Override
    public void removeCallback(final NativeAPICallback callback) {
        synchronized (callbacks) {
            // Removes by hash code, so it drops whatever callback sits under that key. Removing
            // one that was never added leaves the array as it was.
            this.callbacks.remove(callback.hashCode());
        }
    }

    @SuppressWarnings("synthetic-access")
    @Override
    public void resetCallback(final NativeAPICallback callback) {
        synchronized (callbacks) {
            // Empties the whole array whichever callback is passed in, so no event reaches any
            // listener until addCallback runs again.
            this.callbacks.clear();
        }
    }

    private void checkState() {
        // Each forwarding wrapper calls this guard first, so a zero pointer fails in Java with
        // NativeAPIIllegalStateException instead of reaching native code. The volatile field is
        // read once per call.
        if (nativePointer == 0) {
            throw new NativeAPIIllegalStateException("Native pointer points to memory address 0");
        }
    }

    @Override
    public long addCustomLine(final double[] coordinateVector, final int count, final String hexColor) {
        logger.i("addCustomLine");
        this.checkState();
        // The native side returns an int id, which widens unchanged to the long the interface
        // declares. count travels next to the array, and Java never compares it with the array's
        // length.
        return this.addCustomLineNative(coordinateVector, count, hexColor);
    }

    @Override
    public long[] addFeaturesFrom(final String pathToXml) {
        logger.i("addFeaturesFrom");
        this.checkState();
        // The native long[] comes back as received, so a null or empty result goes straight to the
        // caller.
        return this.nativeAddFeaturesFrom(pathToXml);
    }

    @Override
    public long addRoutingLine(final double[] coordinateVector, final int count, final String hexColor) {
        logger.i("addRoutingLine");
        this.checkState();
        // Works like addCustomLine: the native int id widens to long, and count is forwarded
        // without a length check.
        return this.addRoutingLineNative(coordinateVector, count, hexColor);
    }

    @Override
    public int addSpotlight(final double latitude, final double longitude, final double height) {
        logger.i("addSpotlight");
        this.checkState();
        // Returns the native int as is. It widens implicitly when passed to removeSpotlight or the
        // spotlight update methods, which all take a long identifier.
        return this.nativeAddSpotlight(latitude, longitude, height);
    }

    @Override
    public long createLocationPoint(final double latitude, final double longitude, final double height, final String hexColor) {
        logger.i("createLocationPoint");
        this.checkState();
        // The native int result widens to long. hexColor is forwarded as a string with no format
        // check in Java.
        return this.createLocationPointNative(latitude, longitude, height, hexColor);
    }

    @Override
    public long createPolygonFeature(final int count, final int[] partsArray, final double[] positionArray,
                                     final String hexColor, final float widthOrHeight, final float depthOrSize) {
        logger.i("createPolygonFeature");
        this.checkState();
        // Returns the native long id directly. count, partsArray and positionArray are forwarded
        // with no length or consistency checks here.
        return this.nativeCreatePolygonFeature(count, partsArray, positionArray, hexColor, widthOrHeight, depthOrSize);
    }

    @Override
    public void deselectFeature(final long identifier) {
        logger.i("deselectFeature");
        this.checkState();
        this.nativeDeselectFeature(identifier);
    }

    @Override
    public void eraseMapState(final long mapStateId) {
        logger.i("eraseMapState");
        this.checkState();
        // Takes the same long id type that saveMapState returns and loadMapState accepts.
        this.nativeEraseMapState(mapStateId);
    }

    @Override
    public void finalize() throws Throwable {
        // Destroys the native object only while nativePointer is non-zero, then sets the field to
        // 0 so checkState rejects any later call. super.finalize runs in the finally block even if
        // nativeDestroy throws.
        logger.i("finalize");

        try {
            if (this.nativePointer != 0) {
                logger.i("native destroy!");

                this.nativeDestroy();
                this.nativePointer = 0;
            }
        } finally {
            super.finalize();
        }
    }

    @Override
    public double[] getCameraValues() {
        logger.i("getCameraValues");
        this.checkState();
        // The array layout is set by the native side. Java returns it as received, with no length
        // or content check.
        return this.nativeGetCameraValues();
    }

    @Override
    public float getDistance() {
        logger.i("getDistance");
        this.checkState();
        return this.nativeGetDistance();
    }

    @Override
    public double[] getFeatureCoordinateById(final long identifier) {
        logger.i("getFeatureCoordinateById");
        this.checkState();
        return this.nativeGetFeatureCoordinateById(identifier);
    }

    @Override
    public long getFeatureIdFromOriginalSerial(final String originalSerial) {
        logger.i("getFeatureIdFromOriginalSerial");
        this.checkState();
        // Takes a string serial and returns a long, the id type that the identifier-based
        // overloads in this class accept.
        return this.nativeGetFeatureIdFromOriginalSerial(originalSerial);
    }

    @Override
    public long[] getFeatureIdsWithSql(final String sql) {
        logger.i("getFeatureIdsWithSql");
        this.checkState();
        // The sql text goes to native code unchanged. No escaping or validation happens in Java.
        return this.nativeGetFeatureIdsWithSql(sql);
    }

    @Override
    public HDMFeature getFeatureWithId(final long identifier) {
        logger.i("getFeatureWithId");
        this.checkState();
        // Returns the HDMFeature object produced by the native method unchanged, including null if
        // that is what comes back.
        return this.nativeGetFeatureWithId(identifier);
    }

    @Override
    public int getLevel() {
        logger.i("getLevel");
        this.checkState();
        return this.getLevelNative();
    }

    @Override
    public String getLocalizedFloorName(final float height, final String locale) {
        logger.i("getLocalizedFloorName");
        this.checkState();
        return this.nativeGetLocalizedFloorName(height, locale);
    }

    @Override
    public double[] getMapBoundsUTM() {
        logger.i("getMapBoundsUTM");
        this.checkState();
        return this.nativeGetMapBoundsUTM();
    }

    @Override
    public double[] getMapCenter() {
        logger.i("getMapCenter");
        this.checkState();
        return this.nativeGetMapCenter();
    }

    @Override
    public int getMaximumLevel() {
        logger.i("getMaximumLevel");
        this.checkState();
        return this.nativeGetMaximumLevel();
    }

    @Override
    public int getMinimumLevel() {
        logger.i("getMinimumLevel");
        this.checkState();
        return this.nativeGetMinimumLevel();
    }

    @Override
    public void handleDoubleTap(final float x, final float y) {
        logger.i("handleDoubleTap");
        this.checkState();
        // Tap, touch, scale, rotate and tilt wrappers each forward on their own. Java enforces no
        // order between start, move and stop calls, so any sequencing rules live on the native
        // side.
        this.nativeHandleDoubleTap(x, y);
    }

    @Override
    public void handleLongPressTap(final float x, final float y) {
        logger.i("handleLongPressTap");
        this.checkState();
        this.nativeHandleLongPressTap(x, y);
    }

    @Override
    public void handleMoveTouch(final float x, final float y) {
        // Builds a log string containing both coordinates on every move event, whereas most
        // wrappers log a fixed name.
        logger.i("handleMoveTouch" + x + " " + y);
        this.checkState();
        this.nativeHandleMoveTouch(x, y);
    }

    @Override
    public void handleRotate(final float rotation) {
        logger.i("handleRotate");
        this.checkState();
        this.nativeHandleRotate(rotation);
    }

    @Override
    public void handleRotateStart(final float rotation) {
        logger.i("handleRotateStart");
        this.checkState();
        // The rotation value goes to a native parameter declared as an angle, float to float, with
        // no unit conversion.
        this.nativeHandleRotateStart(rotation);
    }

    @Override
    public void handleScale(final float scale) {
        logger.i("handleScale");
        this.checkState();
        this.nativeHandleScale(scale);
    }

    @Override
    public void handleSingleTap(final float x, final float y) {
        logger.i("handleSingleTap");
        this.checkState();
        this.nativeHandleSingleTap(x, y);
    }

    @Override
    public void handleStartScale(final float scale) {
        logger.i("handleStartScale");
        this.checkState();
        this.nativeHandleStartScale(scale);
    }

    @Override
    public void handleStopScale() {
        logger.i("handleStopScale");
        this.checkState();
        // Carries no arguments. It still throws if nativePointer is 0, like every other guarded
        // wrapper.
        this.nativeHandleStopScale();
    }

    @Override
    public void hideFeature(final String originalFeatureId, final boolean animated) {
        logger.i("hideFeature");
        this.checkState();
        this.nativeHideFeature(originalFeatureId, animated);
    }

    @Override
    public void highlightFeature(final long identifier) {
        logger.i("highlightFeature");
        this.checkState();
        this.nativeHighlightFeature(identifier);
    }

    @Override
    public void loadMapState(final long mapStateId) {
        logger.i("loadMapState");
        this.checkState();
        // Forwards the id as given. Nothing in Java checks that saveMapState produced it.
        this.nativeLoadMapState(mapStateId);
    }

    @Override
    public float mapFloorHeight() {
        logger.i("mapFloorHeight");
        this.checkState();
        return this.nativeMapFloorHeight();
    }

    @Override
    public void moveTilt(final float offset) {
        logger.i("moveTilt");
        this.checkState();
        this.nativeMoveTilt(offset);
    }

    @Override
    public void moveToCoordinateWithRadius(final double latitude, final double longitude, final double height, final boolean animated) {
        logger.i("moveToCoordinateWithRadius");
        this.checkState();
        this.moveToCoordinateWithRadiusNative(latitude, longitude, height, animated);
    }

    @Override
    public void moveToFeature(final long identifier, final boolean animated) {
        logger.i("moveToFeature");
        // Logs through both logger and android.util.Log before checkState, so both lines appear
        // even when the call then throws.
        Log.d(TAG, "moveToFeature");
        this.checkState();
        this.moveToFeatureNative(identifier, animated);
    }

    @Override
    public void moveToFeatureSerial(final String originalFeatureId, final boolean animated) {
        logger.i("moveToFeatureSerial");
        this.checkState();
        this.moveToFeatureSerialNative(originalFeatureId, animated);
    }

    @Override
    public void moveToFeatureWithRadius(final long identifier, final double height, final boolean animated) {
        logger.i("moveToFeatureWithRadius");
        this.checkState();
        this.moveToFeatureWithRadiusNative(identifier, height, animated);
    }

    @Override
    public void moveToFeatures(final long[] identifiers, final boolean animated) {
        logger.i("moveToFeatures");
        this.checkState();
        // The identifier array is forwarded as is, so an empty or null array reaches native code
        // unchanged.
        this.moveToFeaturesNative(identifiers, animated);
    }

    @Override
    public void moveToFeaturesSerials(final String[] originalFeatureIds, final boolean animated) {
        logger.i("moveToFeaturesSerials");
        this.checkState();
        this.moveToFeaturesSerialsNative(originalFeatureIds, animated);
    }

    @Override
    public void moveToPosition(final double latitude, final double longitude, final double height, final boolean animated) {
        logger.i("moveToPosition");
        this.checkState();
        this.moveToPositionNative(latitude, longitude, height, animated);
    }

    @Override
    public void moveToPositionWithBearing(final double latitude, final double longitude, final double zoomOrHeight, final float bearing, final boolean animated) {
        logger.i("moveToPositionWithBearing");
        this.checkState();
        // The float bearing widens to double to match the native signature. The other arguments
        // keep their order.
        this.moveToPositionWithBearingNative(latitude, longitude, zoomOrHeight, bearing, animated);
    }

    @Override
    public void moveToPositionWithRadius(final double latitude, final double longitude, final double zoomOrHeight, final double height, final boolean animated) {
        logger.i("moveToPositionWithRadius");
        this.checkState();
        this.moveToPositionWithRadiusNative(latitude, longitude, zoomOrHeight, height, animated);
    }

    @Override
    public void onLowMemory() {
        logger.i("onLowMemory");
        this.checkState();
        // Also guarded by checkState, so calling it while nativePointer is 0 throws rather than
        // doing nothing.
        this.nativeLowMemory();
    }

    @Override
    public void projectCoordinateToScreenPoints(final double[] positionArray, final int count) {
        // The log text reads projectionPoints, not the method name, so search the logs for that
        // string. Nothing is returned, and count is not checked against the array length.
        logger.i("projectionPoints");
        this.checkState();
        this.projectCoordinateToScreenPointsNative(positionArray, count);
    }

    @Override
    public void projectionApiToDisplay(final double[] positionArray, final int count) {
        logger.i("projectionApiToDisplay");
        this.checkState();
        // Same shape as projectCoordinateToScreenPoints: the array and count go out, and no value
        // comes back from this call.
        this.projectionApiToDisplayNative(positionArray, count);
    }

    @Override
    public void projectionDisplayToApi(final double[] positionArray, final int count) {
        logger.i("projectionDisplayToApi");
        this.checkState();
        this.projectionDisplayToApiNative(positionArray, count);
    }

    @Override
    public void reloadMap() {
        logger.i("reloadMap");
        this.checkState();
        this.nativeReloadMap();
    }

    @Override
    public void removeCustomObject(final long identifier) {
        logger.i("removeCustomObject");
        this.checkState();
        this.removeCustomObjectNative(identifier);
    }

    @Override
    public void removeFeatureAttribute(final String name, final long identifier) {
        logger.i("removeFeatureAttribute");
        this.checkState();
        // The four removeFeatureAttribute overloads choose a native method by id type (long
        // identifier or string originalFeatureId) and by whether animated is given. Java picks the
        // overload at compile time from the argument types.
        this.nativeRemoveFeatureAttribute(name, identifier);
    }

    @Override
    public void removeFeatureAttribute(final String name, final long identifier, final boolean animated) {
        logger.i("removeFeatureAttribute");
        this.checkState();
        this.nativeRemoveFeatureAttribute(name, identifier, animated);
    }

    @Override
    public void removeFeatureAttribute(final String name, final String originalFeatureId) {
        logger.i("removeFeatureAttribute");
        this.checkState();
        this.nativeRemoveFeatureAttribute(name, originalFeatureId);
    }

    @Override
    public void removeFeatureAttribute(final String name, final String originalFeatureId, final boolean animated) {
        logger.i("removeFeatureAttribute");
        this.checkState();
        this.nativeRemoveFeatureAttribute(name, originalFeatureId, animated);
    }

    @Override
    public void removeGlobalAttribute(final String name, final boolean animated) {
        logger.i("removeGlobalAttribute");
        this.checkState();
        this.nativeRemoveGlobalAttribute(name, animated);
    }

    @Override
    public void removeSpotlight(final long identifier) {
        logger.i("removeSpotlight");
        this.checkState();
        this.nativeRemoveSpotlight(identifier);
    }

    @Override
    public boolean render() {
        logger.i("render");
        this.checkState();
        // Returns the native boolean unchanged. No state changes on the Java side.
        return this.nativeRender();
    }

    @Override
    public void resize(final int width, final int height) {
        logger.i("resize");
        this.checkState();
        // Width and height stay ints for the native call, unlike setCameraValues, where they widen
        // to double.
        this.nativeResize(width, height);
    }

    @Override
    public long saveMapState() {
        logger.i("saveMapState");
        this.checkState();
        // Returns the native long id unchanged. The same id type is what loadMapState and
        // eraseMapState take.
        return this.nativeSaveMapState();
    }

    @Override
    public void selectFeature(final long identifier) {
        logger.i("selectFeature");
        this.checkState();
        this.selectFeatureNative(identifier);
    }

    @Override
    public void set3DMode(final boolean enabled, final boolean animated) {
        logger.i("set3DMode");
        this.checkState();
        this.set3DModeNative(enabled, animated);
    }

    @Override
    public void setCameraTiltHigh(final double tilt) {
        logger.i("setCameraTiltHigh");
        this.checkState();
        this.nativeSetCameraTiltHigh(tilt);
    }

    @Override
    public void setCameraTiltLow(final double tilt) {
        logger.i("setCameraTiltLow");
        this.checkState();
        this.nativeSetCameraTiltLow(tilt);
    }

    // NOTE: position angleH angleV
    //       zoomOrHeight zoomOrHeightAge
    //       animated immediate
    @Override
    public void setCameraValues(final double latitude, final double longitude,
                                final double altitude, final double angleH,
                                final double angleV, final double zoomOrHeight,
                                final double zoomOrHeightAge, final int width,
                                final int height, final int mapLevel,
                                final boolean animated, final boolean immediate) {
        logger.i("setCameraValues");
        this.checkState();
        // width and height are ints here and widen to double for the native signature. Every other
        // argument passes through in the same order.
        this.nativeSetCameraValues(latitude, longitude, altitude, angleH, angleV, zoomOrHeight, zoomOrHeightAge, width, height, mapLevel, animated, immediate);
    }

    @Override
    public void setData(final String mapFileUrl, final String styleFileUrl, final String spriteFileUrl,
                        final String fontsFileUrl, final String tranFileUrl, final String apiKey, final String locale) {
        logger.i("setData");
        this.checkState();
        // Runs checkState, so setData throws while nativePointer is 0. All seven strings, apiKey
        // included, are forwarded unchanged and in order.
        this.nativeSetData(mapFileUrl, styleFileUrl, spriteFileUrl, fontsFileUrl, tranFileUrl, apiKey, locale);
    }

    @Override
    public void setDirection(final double bearing, final boolean animated) {
        logger.i("setDirection");
        this.checkState();
        // Forwards to setDirectionNative. The bearing stays a double and animated is passed
        // through.
        this.setDirectionNative(bearing, animated);
    }

    @Override
    public void setFeatureAttribute(final String name, final String value, final long identifier) {
        logger.i("setFeatureAttribute");
        this.checkState();
        this.nativeSetFeatureAttribute(name, value, identifier);
    }

    @Override
    public void setFeatureAttribute(final String name, final String value, final long identifier, final boolean animated) {
        logger.i("setFeatureAttribute");
        this.checkState();
        // The four setFeatureAttribute overloads mirror the removeFeatureAttribute ones: a long
        // identifier or a string serial, with or without animated.
        this.nativeSetFeatureAttribute(name, value, identifier, animated);
    }

    @Override
    public void setFeatureAttribute(final String name, final String value, final String originalSerial) {
        logger.i("setFeatureAttribute");
        this.checkState();
        this.nativeSetFeatureAttribute(name, value, originalSerial);
    }

    @Override
    public void setFeatureAttribute(final String name, final String value, final String originalSerial, final boolean animated) {
        logger.i("setFeatureAttribute");
        this.checkState();
        this.nativeSetFeatureAttribute(name, value, originalSerial, animated);
    }

    @Override
    public void setFeatureStyle(final String name, final String value, final String originalSerial, final boolean animated) {
        logger.i("setFeatureStyle");
        this.checkState();
        this.nativeSetFeatureStyle(name, value, originalSerial, animated);
    }

    @Override
    public void setGlobalAttribute(final String name, final String value, final boolean animated) {
        logger.i("setGlobalAttribute");
        this.checkState();
        // Applies by name and value with no feature id. The value string is forwarded unchanged.
        this.nativeSetGlobalAttribute(name, value, animated);
    }

    @Override
    public void setLevel(final int level) {
        logger.i("setLevel");
        this.checkState();
        this.setLevelNative(level);
    }

    @Override
    public void setMapLabelLocale(final String locale) {
        logger.i("setMapLabelLocale");
        this.checkState();
        this.nativeSetMapLabelLocale(locale);
    }

    @Override
    public void setRegion(final double minLongitude, final double minLatitude,
                          final double maxLongitude, final double maxLatitude, final boolean animated) {
        logger.i("setRegion");
        this.checkState();
        this.nativeSetRegion(minLongitude, minLatitude, maxLongitude, maxLatitude, animated);
    }

    @Override
    public void setStyle(final String style) {
        logger.i("setStyle");
        this.checkState();
        // The two setStyle overloads bind to two native overloads. This one-argument form passes
        // only the style string, with no feature id.
        this.nativeSetStyle(style);
    }

    @Override
    public void setStyle(final String originalFeatureId, final String style) {
        logger.i("setStyle");
        this.checkState();
        this.nativeSetStyle(originalFeatureId, style);
    }

    @Override
    public void showFeature(final String originalIdentifier, final boolean animated) {
        logger.i("showFeature");
        this.checkState();
        this.nativeShowFeature(originalIdentifier, animated);
    }

    @Override
    public void startTilt(final float offset) {
        logger.i("startTilt");
        this.checkState();
        this.nativeStartTilt(offset);
    }

    @Override
    public void startTouch(final float x, final float y) {
        logger.i("startTouch" + x + " " + y);
        this.checkState();
        // Like handleMoveTouch, the log line carries the coordinates, built on each call.
        this.nativeStartTouch(x, y);
    }

    @Override
    public void stopAllCameraAnimations() {
        logger.i("stopAllCameraAnimations");
        this.checkState();
        // Takes no arguments and is guarded like the other camera calls.
        this.nativeStopAllCameraAnimations();
    }

    @Override
    public void stopTouch() {
        logger.i("stopTouch");
        this.checkState();
        this.nativeStopTouch();
    }

    @Override
    public void unHighlightFeature(final long identifier) {
        logger.i("unHighlightFeature");
        this.checkState();
        // Mirror of highlightFeature: the same long identifier goes to the matching native method.
        this.nativeUnHighlightFeature(identifier);
    }

    @Override
    public void updateSpotlightAccuracyRadius(final long identifier, final float radius, final boolean animated) {
        logger.i("updateSpotlightAccuracyRadius");
        this.checkState();
        // The float radius and the animated flag are forwarded unchanged. The identifier is the
        // long form of the id addSpotlight returns.
        this.nativeUpdateSpotlightAccuracyRadius(identifier, radius, animated);
    }

    @Override
    public void updateSpotlightAttributes(final long identifier, final UIColor primaryMarkerColor, final UIColor secondaryMarkerColor,
                                          final UIColor tertiaryMarkerColor, final boolean draggingAllowed,
                                          final UIColor primaryAccuracyCircleColor,
                                          final UIColor secondaryAccuracyCircleColor,
                                          final UIColor tertiaryAccuracyCircleColor,
                                          final float innerWidth, final float outerWidth, final float fillRatio,
                                          final boolean pulsing, final float pulseStartDelay, final float pulseRingHighlight,
                                          final float animationDuration, final float lifecycle) {
        logger.i("updateSpotlightAttributes");
        this.checkState();

        // Packs the three marker colors as consecutive RGB triples: indices 0-2 primary, 3-5
        // secondary, 6-8 tertiary. For example, if primary red() returns 1 and green() and blue()
        // return 0, markerColors[0..2] is 1, 0, 0. Any null color throws NullPointerException
        // before native code runs.
        final float[] markerColors = {
                primaryMarkerColor.red(), primaryMarkerColor.green(), primaryMarkerColor.blue(),
                secondaryMarkerColor.red(), secondaryMarkerColor.green(), secondaryMarkerColor.blue(),
                tertiaryMarkerColor.red(), tertiaryMarkerColor.green(), tertiaryMarkerColor.blue()
        };

        // Uses the same nine-float layout as markerColors, with primary, secondary and tertiary
        // accuracy circle colors in that order. No alpha is packed into this array.
        final float[] accuracyCircleColors = {
                primaryAccuracyCircleColor.red(), primaryAccuracyCircleColor.green(), primaryAccuracyCircleColor.blue(),
                secondaryAccuracyCircleColor.red(), secondaryAccuracyCircleColor.green(), secondaryAccuracyCircleColor.blue(),
                tertiaryAccuracyCircleColor.red(), tertiaryAccuracyCircleColor.green(), tertiaryAccuracyCircleColor.blue()
        };

        // Only the tertiary marker color's alpha goes to native code, as a separate float after
        // the marker array. outerWidth and fillRatio fill the two float slots after the circle
        // array, followed by the pulse and timing values.
        this.nativeUpdateSpotlightAttributes(identifier, draggingAllowed, markerColors,
                tertiaryMarkerColor.alpha(), accuracyCircleColors, outerWidth, fillRatio, pulsing, pulseStartDelay,
                pulseRingHighlight, animationDuration, lifecycle);
    }

    @Override
    public void updateSpotlightCoordinate(final long identifier, final double latitude, final double longitude, final double height, final boolean animated) {
        logger.i("updateSpotlightCoordinate");
        this.checkState();
        // Latitude, longitude and height go through unchanged, together with animated.
        this.nativeUpdateSpotlightCoordinate(identifier, latitude, longitude, height, animated);
    }

    @Override
    public void updateStyle() {
        logger.i("updateStyle");
        this.checkState();
        // Takes no arguments. It is guarded by checkState like every other forwarding wrapper.
        this.nativeUpdateStyle();
    }

    @Override
    public void zoomInToFeatureWithId(final long identifier, final boolean animated) {
        logger.i("zoomInToFeatureWithId");
        this.checkState();
        // The long-id form. The zoomIn overload below takes the string serial instead.
        this.zoomInToFeatureWithIdNative(identifier, animated);
    }

    @Override
    public void zoomInToFeatureWithOriginalSerial(final String originalFeatureId, final boolean animated) {
        logger.i("zoomInToFeatureWithOriginalSerial");
        this.checkState();
        // Takes a string serial instead of a long id, and forwards it and animated unchanged.
        this.zoomInToFeatureWithOriginalSerialNative(originalFeatureId, animated);
    }

    @Override
    public void zoomToDistance(final double distance, final boolean animated) {
        logger.i("zoomToDistance");
        this.checkState();
        // distance is a double forwarded as is. Java applies no range check.
        this.nativeZoomToDistance(distance, animated);
    }

    /**
     * Static, so the static block can call it before any instance exists. JNI resolves it against
     * the libraries loaded just before.
     */
    private static native void nativeInit();

    /**
     * JNI symbol names come from the package, class and method names, so renaming or moving any
     * native declaration here breaks its binding, which fails at call time with
     * UnsatisfiedLinkError.
     */
    private native void nativeCreate(int apiVersion);

    /**
     * Called by both destroy and finalize.
     */
    private native void nativeDestroy();

    private native int addCustomLineNative(final double[] coordinateVector, final int count, final String hexColor);

    @SuppressWarnings("JavaJniMissingFunction")
    private native long[] nativeAddFeaturesFrom(final String pathToXml);

    private native int addRoutingLineNative(final double[] coordinateVector, final int count, final String hexColor);

    private native int nativeAddSpotlight(final double latitude, final double longitude, final double height);

    private native int createLocationPointNative(final double latitude, final double longitude, final double height, final String hexColor);

    /**
     * Returns a long directly, unlike the custom line and location point natives, which return
     * int.
     */
    private native long nativeCreatePolygonFeature(final int count, final int[] partsArray,
                                                   final double[] positionArray,
                                                   final String hexColor,
                                                   final float widthOrHeight, final float depthOrSize);

    private native void nativeDeselectFeature(final long identifier);

    private native void nativeEraseMapState(final long mapStateId);

    private native double[] nativeGetCameraValues();

    private native float nativeGetDistance();

    private native double[] nativeGetFeatureCoordinateById(final long identifier);

    @SuppressWarnings("JavaJniMissingFunction")
    private native long nativeGetFeatureIdFromOriginalSerial(final String originalSerial);

    private native long[] nativeGetFeatureIdsWithSql(final String sql);

    /**
     * Returns a Java object to the wrapper, which passes it on unchanged.
     */
    private native HDMFeature nativeGetFeatureWithId(final long identifier);

    private native String nativeGetLocalizedFloorName(final float floorHeight, final String mapName);

    private native double[] nativeGetMapBoundsUTM();

    private native double[] nativeGetMapCenter();

    private native int nativeGetMinimumLevel();

    private native int nativeGetMaximumLevel();

    private native int getLevelNative();

    private native void nativeHandleDoubleTap(final float x, final float y);

    private native void nativeHandleLongPressTap(final float x, final float y);

    private native void nativeHandleMoveTouch(final float x, final float y);

    private native void nativeHandleRotate(final float angle);

    private native void nativeHandleRotateStart(final float angle);

    private native void nativeHandleScale(final float scale);

    private native void nativeHandleSingleTap(final float x, final float y);

    private native void nativeHandleStartScale(final float scale);

    private native void nativeHandleStopScale();

    private native void nativeHideFeature(final String originalFeatureId, final boolean animated);

    private native void nativeHighlightFeature(final long identifier);

    private native void nativeLoadMapState(final long mapStateId);

    private native float nativeMapFloorHeight();

    private native void nativeMoveTilt(final float offset);

    private native void moveToCoordinateWithRadiusNative(final double latitude, final double longitude, final double height, final boolean animated);

    private native void moveToFeatureNative(final long identifier, final boolean animated);

    private native void moveToFeatureSerialNative(final String originalFeatureId, final boolean animated);

    private native void moveToFeatureWithRadiusNative(final long identifier, final double height, final boolean animated);

    private native void moveToFeaturesNative(final long[] identifiers, final boolean animated);

    private native void moveToFeaturesSerialsNative(final String[] originalFeatureIds, final boolean animated);

    private native void moveToPositionNative(final double latitude, final double longitude, final double height, final boolean animated);

    private native void moveToPositionWithBearingNative(final double latitude, final double longitude, final double zoomOrHeight, final double bearing, final boolean animated);

    private native void moveToPositionWithRadiusNative(final double latitude, final double longitude, final double zoomOrHeight, final double height, final boolean animated);

    private native void nativeStartTilt(final float offset);

    private native void nativeStartTouch(final float x, final float y);

    private native void nativeLowMemory();

    private native void projectCoordinateToScreenPointsNative(final double[] positionArray, final int count);

    private native void projectionApiToDisplayNative(double[] positionArray, int count);

    private native void projectionDisplayToApiNative(double[] positionArray, int count);

    private native void nativeReloadMap();

    private native void removeCustomObjectNative(final long identifier);

    /**
     * Overloaded native methods get JNI names that include the argument signature, so each
     * overload binds to its own native function.
     */
    private native void nativeRemoveFeatureAttribute(final String name, final long identifier);

    private native void nativeRemoveFeatureAttribute(final String name, final long identifier, final boolean animated);

    @SuppressWarnings("JavaJniMissingFunction")
    private native void nativeRemoveFeatureAttribute(final String name, final String originalFeatureId);

    @SuppressWarnings("JavaJniMissingFunction")
    private native void nativeRemoveFeatureAttribute(final String name, final String originalFeatureId, final boolean animated);

    private native void nativeRemoveGlobalAttribute(final String name, final boolean animated);

    private native void nativeRemoveSpotlight(final long identifier);

    /**
     * The boolean result goes straight back through render().
     */
    private native boolean nativeRender();

    private native void nativeResize(final int width, final int height);

    private native long nativeSaveMapState();

    private native void selectFeatureNative(final long identifier);

    private native void set3DModeNative(final boolean enabled, final boolean animated);

    private native void nativeSetBearing(final double bearing);

    private native void nativeSetBearingAnimated(final double bearing, final boolean animated);

    private native void nativeSetCameraTiltHigh(final double tilt);

    private native void nativeSetCameraTiltLow(final double tilt);

    /**
     * width and height are declared double here, so the int values from setCameraValues widen on
     * the call.
     */
    private native void nativeSetCameraValues(final double latitude, final double longitude,
                                              final double altitude, final double angleH,
                                              final double angleV, final double zoomOrHeight,
                                              final double zoomOrHeightAge, final double width,
                                              final double height, final int mapLevel,
                                              final boolean animated, final boolean immediate);

    private native void nativeSetData(final String mapFileUrl, final String styleFileUrl, final String spriteFileUrl,
                                      final String fontsFileUrl, final String tranFileUrl, final String apiKey, final String locale);

    private native void setDirectionNative(final double bearing, final boolean animated);

    private native void nativeSetFeatureAttribute(final String name, final String value, final long identifier);

    private native void nativeSetFeatureAttribute(final String name, final String value, final long identifier, final boolean animated);

    @SuppressWarnings("JavaJniMissingFunction")
    private native void nativeSetFeatureAttribute(final String name, final String value, final String originalSerial);

    @SuppressWarnings("JavaJniMissingFunction")
    private native void nativeSetFeatureAttribute(final String name, final String value, final String originalSerial, final boolean animated);

    private native void nativeSetFeatureStyle(final String layerName, final String filter, final String styleData, final boolean clear);

    private native void nativeSetGlobalAttribute(final String name, final String value, final boolean animated);

    private native void setLevelNative(final int level);

    private native void nativeSetMapLabelLocale(final String locale);

    private native void nativeSetRegion(final double minLatitude, final double minLongitude,
                                        final double maxLatitude, final double maxLongitude, final boolean animated);

    private native void nativeSetStyle(final String styleData);

    private native void nativeSetStyle(final String originalFeatureId, final String styleData);

    private native void nativeShowFeature(final String originalFeatureId, final boolean animated);

    private native void nativeStopAllCameraAnimations();

    private native void nativeStopTouch();

    private native void nativeUnHighlightFeature(final long identifier);

    private native void nativeUpdateSpotlightAccuracyRadius(final long identifier, final float radius, final boolean animated);

    /**
     * Receives the two nine-float RGB arrays built in updateSpotlightAttributes, plus a single
     * alpha float for the marker colors.
     */
    private native void nativeUpdateSpotlightAttributes(final long identifier, final boolean highHeightOffset,
                                                        final float[] markerColors,
                                                        final float markerColorAlpha,
                                                        final float[] circleColors,
                                                        final float blurBox,
                                                        final float blurSize,
                                                        final boolean pulse,
                                                        final float pulseStartDelay,
                                                        final float pulseRingHighlight,
                                                        final float animationDuration,
                                                        final float lifecycle);

    private native void nativeUpdateSpotlightCoordinate(final long identifier, final double latitude, final double longitude, final double height, final boolean animated);

    private native void nativeUpdateStyle();

    private native void zoomInToFeatureWithIdNative(final long identifier, final boolean animated);

    private native void zoomInToFeatureWithOriginalSerialNative(final String originalSerialIdentifier, final boolean animated);

    /**
     * Called only through zoomToDistance, after its checkState guard.
     */
    private native void nativeZoomToDistance(final double distance, final boolean animated);
}
