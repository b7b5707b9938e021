/*
 * Hosts an OpenGL map inside a RelativeLayout, with an annotation layer, a progress bar, a logo, a
 * legal-info label and a compass drawn above it. Map data comes in through loadAsync and the other
 * load calls, or through init tasks reporting via mTelroLinCallback; setDeepData then raises
 * static flags, and Renderer.onDrawFrame uploads the data to the native engine on the GL thread
 * before rendering. Engine callbacks for load state, taps and camera moves are posted to the main
 * looper, so delegates run on the UI thread. Camera changes pass through mCameraDelegate, which
 * re-lays out annotations, turns the compass and then calls the user's delegate. telroLinInfo,
 * isRoutingReady, _isNeedNativeInitData and GLThread.telroLin are static, so every MapView in the
 * process shares them. Hosts must forward onPause, onResume and onDestroy, which detach and
 * reattach the engine callback and keep annotations and the camera across the pause.
 */
package com.prisaza.dm.android.mapsdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisaza.dm.android.annotation.UserLocationAnnotation;
import com.prisaza.dm.android.compass.CompassManager;
import com.prisaza.dm.android.compass.CompassView;
import com.prisaza.dm.android.mapsdk.jni.NativeAPI;
import com.prisaza.dm.android.mapsdk.jni.NativeAPICallback;
import com.prisaza.dm.android.mapsdk.jni.NativeAPIProvider;
import com.prisaza.dm.android.mapsdk.tasks.DataInitTask;
import com.prisaza.dm.android.mapsdk.tasks.InitAssetsTask;
import com.prisaza.dm.android.mapsdk.tasks.InitDataPackageTask;
import com.prisaza.dm.android.mapsdk.tasks.InitDataPathTask;
import com.prisaza.dm.android.mapsdk.tasks.RouteInitTask;
import com.prisaza.dm.android.mapsdk.utils.CameraUtil;
import com.prisaza.dm.android.mapsdk.utils.UIColor;
import com.prisaza.dm.android.routing.Localization;
import com.prisaza.dm.android.routing.MapRouteInfo;
import com.prisaza.dm.android.routing.Route;
import com.prisaza.dm.android.routing.Router;
import com.prisaza.dm.android.utils.AndroidUtils;
import com.prisaza.dm.android.utils.TelroLin;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * {@link MapView} is basis of all elements of TelroLin Android SDK.
 * How to use:
 * 1) create layout file (xml) with place for {@link MapView}
 * 2) create Activity which handle {@link MapView}
 * 3) call public methods to use {@link MapView}
 */
public class MapView extends RelativeLayout implements CompassManager.CompassListener, NativeAPICallback {

    private static final String TAG = "sdk::MapView";

    /**
     * The alpha byte is zero, so as an ARGB color int this draws fully transparent; initMap
     * applies it, and init then replaces it with Color.TRANSPARENT.
     */
    public static final int DEFAULT_MAP_BACKGROUND_COLOR = 0x00F4F3F0;

    /**
     * Receives single taps and long presses from onSingleTap and onLongPress after they are posted
     * to the UI thread, with feature ids already resolved to features.
     */
    public interface TapDelegate extends Delegates.TapDelegate {
    }

    /**
     * The user-facing camera listener; mCameraDelegate calls it last, after annotations and the
     * compass have been updated.
     */
    public interface CameraDelegate extends Delegates.CameraDelegate {

    }

    /**
     * Load state listener; onStartLoad, onFinishLoad and onFailLoad forward to the one held in
     * _loadDelegate on the UI thread.
     */
    public interface LoadDelegate extends Delegates.LoadDelegate {
    }

    /**
     * Called by the internal load delegate once loading finishes, after routing init has been
     * requested and the progress bar hidden.
     */
    public interface ReadyDelegate {

        void onReady(MapView mapView);
    }

    /**
     * Each loadAsync variant and setReadyDelegate overwrite this, so only the most recently
     * supplied delegate is told that the view is ready.
     */
    public ReadyDelegate _readyDelegate = null;
    /**
     * Assigned in init to the internal delegate that shows and hides mProgress and forwards
     * readiness to _readyDelegate.
     */
    private LoadDelegate _loadDelegate;
    /**
     * Set through setCameraDelegate; it is called from inside mCameraDelegate, so it never
     * bypasses the annotation and compass refresh.
     */
    public CameraDelegate _deepCameraDelegate = null;
    /**
     * Internal camera delegate created at the end of init; forceCameraChanged and CameraHandler
     * both call it, and both skip the call while it is still null.
     */
    public CameraDelegate mCameraDelegate = null;
    private TapDelegate _tapDelegate;
    /**
     * Created in init after initUI, so it stays null during initMap; onSizeChanged and setLevel
     * check for null before using it.
     */
    public AnnotationHolderLayout mAnnotationHolderLayout = null;

    /**
     * Handed to the data and route init tasks so that they can ask about native readiness, deliver
     * loaded map data and report that routing is usable.
     */
    public interface TelroLinCallback {

        boolean isNativeInitialized();

        void onTelroLin(TelroLin telroLin);

        void onRouterInit();
    }

    public interface LocationUpdateDelegate {

        void positionDidUpdate(Location location, HDMUserTrackingMode mode);
    }

    /**
     * Interface method for handling HDMUserTrackingMode modes
     */
    public interface UserTrackingHandler {

        void handleUserTracking();
    }

    /**
     * Interface to handle TelroLin instance
     */

    public TelroLinCallback mTelroLinCallback = new TelroLinCallback() {

        @Override
        public boolean isNativeInitialized() {
            return MapView.this.isNativeInitialized();
        }

        @Override
        public void onTelroLin(TelroLin telroLin) {
            // The static GLThread.telroLin is what loadAsync later compares new data against to
            // decide whether a reload is needed.
            GLThread.telroLin = telroLin;
            setDeepData(telroLin, getContext());
        }

        @Override
        public void onRouterInit() {
            // The flag is static, so once one router init finishes, every MapView reports routing
            // as ready.
            isRoutingReady = true;
        }
    };

    /**
     * While this is non-null, checkIfRoutingReady starts no new task; setData is the only place
     * that cancels it, nulls it and makes a fresh one.
     */
    public RouteInitTask routeInitTask;
    /**
     * Each load call replaces this reference, and onDestroy cancels only the task held here at
     * that time.
     */
    public DataInitTask dataInitTask;
    /**
     * The path being navigated; navigateWithPath and drawRoute set it, and cancelNavigation
     * removes it from the map and clears it.
     */
    public HDMRoutingPathFeature _routingPath = null;
    public FeatureUtil featureUtil = new FeatureUtil();
    public ProjectDisplayUtil projectDisplayUtil = new ProjectDisplayUtil();
    public CameraUtil cameraUtil = new CameraUtil();

    /**
     * volatile because init tasks may set it through mTelroLinCallback from a thread other than
     * the one reading it.
     */
    private static volatile boolean isRoutingReady = false;
    public ProgressBar mProgress;
    public TextView mOSMLegalInfo;

    /**
     * When true, every camera change in mCameraDelegate also refreshes the compass azimuth.
     */
    private boolean _showsCompass = false;
    public CompassView mCompassView;

    /**
     * Decides whether setUserLocation places a UserLocationAnnotation pin; showUserLocation
     * changes it and re-applies the current location.
     */
    private boolean _showsUserLocation = true;

    /**
     * will be handled by {@link #handleUserTracking()}
     */
    private HDMUserTrackingMode _userTrackingMode = HDMUserTrackingMode.HDMUserTrackingModeNone;

    public ImageView mTelroLinLogo;

    /**
     * Set in initMap to 3 when AndroidUtils reports GLES 3.0 support, otherwise 2; it selects
     * which GLThread instance is used.
     */
    private int _glVersion = 2;

    /**
     * Starts true; onFinishLoad clears it and onStartLoad and onFailLoad set it again. While it is
     * true, touches go to the RelativeLayout default handling instead of the gesture detector.
     */
    private boolean _touchesDisabled = true;

    private GestureDetectorManager detectorManager;

    private GLTextureView mGLTextureView = null;

    public static void setUseMultiInstance(boolean useMultiInstance) {
    }

    public static boolean isUseMultiInstance() {
        return true;
    }

    /**
     * Null until the first setDeepData call; the renderer, routing init, getDataPath and getStyle
     * all read this shared value.
     */
    private static TelroLinInfo telroLinInfo;

    /**
     * Calculate and add route between 2 points to the map.
     * Spot can be all type
     *
     * @param startPoint Start point of route
     * @param endPoint   End point of route
     * @return {@link HDMRoutingPathFeature} instance
     */
    public HDMRoutingPathFeature CalculateRouteBetweenPoints(HDMVec3 startPoint, HDMVec3 endPoint) {
        checkIfRoutingReady();
        return featureUtil.calculateRouteBetweenPoints(startPoint, endPoint);
    }

    /**
     * .calculate an optimized tour over a list of destination.
     * @param dests List of HDMVec3 of coordinates
     * @return array of indices, referencing the input tour array.
     */
    public List<Integer> CalculateTourBetweenPoints(List<HDMVec3> dests) {
        // As with point routes, routing init is triggered but not awaited before featureUtil
        // computes the tour order.
        checkIfRoutingReady();
        return featureUtil.calculateTourBetweenPoints(dests);
    }

    /**
     * Main-looper handler used to move engine callbacks onto the UI thread before any delegate or
     * view is touched.
     */
    public final Handler _handlerUi = new Handler(Looper.getMainLooper());

    /**
     * forceCameraChanged re-runs the annotation layout, so the new annotation is positioned at
     * once instead of waiting for the next camera move.
     */
    public void addAnnotation(Annotation annotation) {
        mAnnotationHolderLayout.addAnnotation(annotation, this);
        forceCameraChanged();
    }

    public void addAnnotation(Annotation annotation, HDMFeature feature) {
        // The annotation takes the feature's center as its own position, replacing whatever x, y
        // and z it had before.
        annotation.x = feature._center.getX();
        annotation.y = feature._center.getY();
        annotation.z = feature._center.getZ();
        Log.i(TAG, "addAnnotation: position = " + annotation.x + "," + annotation.y + "," + annotation.z);
        mAnnotationHolderLayout.addAnnotation(annotation, this);
        forceCameraChanged();
    }

    public void addAnnotations(Collection<Annotation> annotationList) {
        mAnnotationHolderLayout.addAnnotations(annotationList, this);
        forceCameraChanged();
    }

    /**
     * A feature id of -1 marks a feature as not on the map; removeFeature resets it to -1, so a
     * feature has to be removed before it can be added again. Routing paths get a line plus start
     * and end markers, polygons go through featureUtil, and other feature types are left
     * unchanged.
     */
    public void addFeature(HDMFeature feature) {
        if (feature.getFeatureId() != -1) {
            Log.w(TAG, "Feature already added to the map, please remove it before adding");
            return;
        }
        if (feature instanceof HDMRoutingPathFeature) {
            HDMRoutingPathFeature routingFeature = (HDMRoutingPathFeature) feature;
            // The feature type string is passed as the style name for the routing line.
            long featureId = createRoutingLineFeature(routingFeature.mapRouteInfo, feature.getFeatureType());
            routingFeature.setFeatureId(featureId);

            ArrayList<Route.RoutePart> parts = routingFeature.mapRouteInfo.getRoute().getParts();
            // If the route has no parts, or its first or last part has no points, the line stays
            // on the map but no start or end markers are made, and their ids keep their earlier
            // values.
            if (parts.isEmpty()
                    || parts.get(0).getRoutePoints().isEmpty()
                    || parts.get(parts.size() - 1).getRoutePoints().isEmpty()) {
                return;
            }
            Router.Point pointStart = parts.get(0).getRoutePoints().get(0);
            HDMVec3 startPoint = new HDMVec3(
                    (float) pointStart.getX(),
                    (float) pointStart.getY(),
                    pointStart.getFloor() * getMapLevelHeight() + 1);
            // The end marker uses the last point of the last route part, which may lie on a
            // different floor from the start.
            Router.Point pointEnd = parts.get(parts.size() - 1).getRoutePoints().get(parts.get(parts.size() - 1).getRoutePoints().size() - 1);
            HDMVec3 endPoint = new HDMVec3((float) pointEnd.getX(), (float) pointEnd.getY(), pointEnd.getFloor() * getMapLevelHeight() + 1);

            // The marker ids are stored on the feature so that removeFeature can delete both
            // markers along with the line.
            routingFeature.setStartPointId(createLocationPoint(startPoint, "start.point"));
            routingFeature.setDestPointId(createLocationPoint(endPoint, "end.point"));
        } else if (feature instanceof HDMPolygonFeature) {
            long featureId = featureUtil.createPolygonFeature((HDMPolygonFeature) feature);
            feature.setFeatureId(featureId);
        }
    }

    public long[] addFeaturesFrom(String path) {
        return featureUtil.addFeaturesFrom(path, getContext());
    }

    /**
     * Obtained from NativeAPIProvider.getInstance when the view is built; every engine call in
     * this view goes through it.
     */
    private final NativeAPI api = NativeAPIProvider.getInstance();

    /**
     * onPause removes whatever spotlight is held here from the engine and clears the field.
     */
    private Spotlight _spotlight = null;

    /**
     * Add a Spotlight to the map
     *
     * @param spotlight : The spotlight instance which need to be added
     */
    public void addSpotlight(Spotlight spotlight) {
        if (spotlight == null) return;
        Log.d(TAG, "addSpotlight1: " + spotlight.engineSpotlightID);
        HDMVec3 apiPos = spotlight.coordinate;
        HDMVec3 displayPos = projectDisplayUtil.projectApiToDisplayCoordinate(apiPos);
        spotlight.engineSpotlightID = api.addSpotlight(displayPos._x, displayPos._y, displayPos._z);
        spotlight.api = this.api;
        Log.d(TAG, "addSpotlight2: " + spotlight.engineSpotlightID);
    }

    /**
     * removeFeature accepts null, so this works with no active path; switching to None also
     * notifies the tracking-mode delegate if the mode was different.
     */
    public void cancelNavigation() {
        removeFeature(_routingPath);
        _routingPath = null;
        setUserTrackingMode(HDMUserTrackingMode.HDMUserTrackingModeNone);
    }

    /**
     * Check if map routings init ready, not must care
     */
    public void checkIfRoutingReady() {
        // Routing init is started at most once per task: while routeInitTask is non-null, no new
        // task is made, even if the earlier one was cancelled. The flag isRoutingReady is static
        // and set by mTelroLinCallback.onRouterInit, so it is shared across MapView instances.
        if (!isRoutingReady && routeInitTask == null) {
            // telroLinInfo is passed as it is now; if no map data has been set yet, the task
            // receives null.
            routeInitTask = new RouteInitTask(mTelroLinCallback, getContext(), telroLinInfo);
            routeInitTask.execute();
        }
    }

    /**
     * Adds a user defined polyline.<p>
     * CAUTION: You need to manage the lifecycle of this object. You need to add and remove it before / after use to the map.<p>
     *
     * @param points of {@link HDMVec3}
     * @param style  of this line feature, or null
     * @return id of created feature
     */
    public long createLine(HDMVec3[] points, String style) {
        return featureUtil.createLine(points, style);
    }

    /**
     * Makes a point feature at the coordinate; addFeature uses this with the styles start.point
     * and end.point for route markers.
     */
    public long createLocationPoint(HDMVec3 coordinate, String style) {
        return featureUtil.createLocationPoint(coordinate, style);
    }

    /**
     * Create a routing pathfinding object between the two given points
     *
     * @param startPoint the start position
     * @param endPoint   the end position
     * @param style      of this pathfinding
     * @return id of created feature
     */
    @Deprecated
    public long createRoutingLineFeature(HDMVec3 startPoint, HDMVec3 endPoint, String style) {
        checkIfRoutingReady();
        return featureUtil.createRoutingLineFeature(startPoint, endPoint, style);
    }

    /**
     * The route is already computed in mapRouteInfo; routing init is still requested so that later
     * routing calls can find the router ready.
     */
    public long createRoutingLineFeature(MapRouteInfo mapRouteInfo, String style) {
        checkIfRoutingReady();
        return featureUtil.createRoutingLineFeature(mapRouteInfo, style);
    }

    public void deselectFeatureWithId(long featureId) {
        api.deselectFeature(featureId);
    }

    /**
     * The serial is first turned into an engine feature id, and deselection then goes through the
     * id overload.
     */
    public void deselectFeatureWithOriginalSerial(String originalSerial) {
        deselectFeatureWithId(api.getFeatureIdFromOriginalSerial(originalSerial));
    }

    /**
     * Draws the given route onto the map.
     *
     * @param mapRouteInfo A preprocessed graph result from the router
     * @return Ids of all created lines
     */
    public List<Long> drawRoute(MapRouteInfo mapRouteInfo) {
        return featureUtil.drawRoute(mapRouteInfo, "routing.line");
    }

    public List<Long> drawRoute(MapRouteInfo mapRouteInfo, String style) {
        return featureUtil.drawRoute(mapRouteInfo, style);
    }

    /**
     * Draws the given route onto the map.
     *
     * @param hdmRoutingPathFeature A preprocessed graph result from the router
     */
    public void drawRoute(HDMRoutingPathFeature hdmRoutingPathFeature) {
        cancelNavigation();
        _routingPath = hdmRoutingPathFeature;
        navigateWithPath(_routingPath, HDMUserTrackingMode.HDMUserTrackingModeFollow);
        moveToFeature(_routingPath, true);
    }

    /**
     * Requests routing init without waiting, then draws the routing graph through featureUtil.
     */
    public void drawWholeGraph() {
        checkIfRoutingReady();
        featureUtil.drawWholeGraph();
    }

    /**
     * Drops a state id earlier returned by saveMapState.
     */
    public void eraseMapState(long stateId) {
        api.eraseMapState(stateId);
    }

    /**
     * Force notify for {@link CameraDelegate#onCameraChanged()} changed.
     * Placing an annotation does not necessarily fire when the camera changed. After such an action, or when a change has changed some way CameraChanged be notified.
     */
    public void forceCameraChanged() {
        if (mCameraDelegate != null) {
            mCameraDelegate.onCameraChanged();
        }
    }

    /**
     * Returns a copy, so changing the returned list does not change the annotation layer's own
     * list.
     */
    public List<Annotation> getAnnotations() {
        return new ArrayList<Annotation>(mAnnotationHolderLayout.annotations);
    }

    /**
     * Returns null until the renderer has pushed native data and while a new push is pending;
     * onPause and onSurfaceDestroyed may therefore store null in _mapCamera.
     */
    public HDMMapCamera getCamera() {
        if (_isNeedNativeInitData || mGLThread == null || mGLThread.needSetNativeData) return null;
        return cameraUtil.getCamera(this);
    }

    /**
     * The map center's X is used as longitude and its Y as latitude.
     */
    public Location getCenterCoordinate() {
        Location location = new Location("");
        HDMVec2 center = getMapCenter();
        location.setLongitude(center.getX());
        location.setLatitude(center.getY());
        return location;
    }

    /**
     * Unlike getCamera, this does not check the static _isNeedNativeInitData flag, only the GL
     * thread's own pending flag.
     */
    public HDMMapCamera getClonedCamera() {
        if (mGLThread == null || mGLThread.needSetNativeData) return null;
        return cameraUtil.getClonedCamera();
    }

    /**
     * The engine returns three values, read as x, y and z in that order.
     */
    public HDMVec3 getCoordinateFromFeature(long featureId) {
        double[] coord = api.getFeatureCoordinateById(featureId);
        return new HDMVec3(coord[0], coord[1], coord[2]);
    }

    /**
     * Reads the static telroLinInfo, so a map must have been set through setDeepData first; the
     * context argument is not read.
     */
    public String getDataPath(Context context) {
        return telroLinInfo.databasePath;
    }

    public double getDistance() {
        return api.getDistance();
    }

    /**
     * A new HDMLocator is made for each lookup.
     */
    public HDMFeature getFeature(long featureId) {
        return getLocator().getFeatureById(featureId);
    }

    public int getLevel() {
        return api.getLevel();
    }

    public HDMLocator getLocator() {
        return new HDMLocator();
    }

    /**
     * The engine gives a center and half-extents, [cx, cy, hx, hy]; corners cx±hx and cy±hy are
     * projected to API space, then the bounds use their midpoint and absolute size. For example,
     * center (100, 200) with halves (10, 5) gives corners (90, 195) and (110, 205) before
     * projection.
     */
    public HDMBounds getMapBounds() {
        double[] data = api.getMapBoundsUTM();
        // A local converter is made here rather than using the projectDisplayUtil field.
        ProjectDisplayUtil projectDisplayUtil = new ProjectDisplayUtil();
        HDMVec3 posA = new HDMVec3(data[0] - data[2], data[1] - data[3], 0);
        HDMVec3 posB = new HDMVec3(data[0] + data[2], data[1] + data[3], 0);

        HDMVec3 coordA = projectDisplayUtil.projectDisplayToApiCoordinate(posA);
        HDMVec3 coordB = projectDisplayUtil.projectDisplayToApiCoordinate(posB);

        HDMVec2 position = new HDMVec2((coordA.getX() + coordB.getX()) * 0.5, (coordA.getY() + coordB.getY()) * 0.5);
        HDMVec2 size = new HDMVec2(Math.abs(coordB.getX() - coordA.getX()), Math.abs(Math.abs(coordB.getY() - coordA.getY())));
        return new HDMBounds(position, size);
    }

    public HDMVec2 getMapCenter() {
        double[] centerPos = api.getMapCenter();
        return new HDMVec2(centerPos[0], centerPos[1]);
    }

    /**
     * Height of one floor in map units; route markers and setLevel multiply floor numbers by it to
     * get Z.
     */
    public float getMapLevelHeight() {
        return api.mapFloorHeight();
    }

    public int getMaximumLevel() {
        return api.getMaximumLevel();
    }

    public int getMinimumLevel() {
        return api.getMinimumLevel();
    }

    public String getStyle() {
        // Returns an empty string when no map data has been set yet.
        return telroLinInfo != null ? telroLinInfo.styleFile : "";
    }

    /**
     * Get current user location instance.
     *
     * @return user {@link Location} instance, or null if none was set.
     */
    public Location getUserLocation() {
        return _userLocation;
    }

    /**
     * Requests routing init without waiting, then asks featureUtil for the full graph.
     */
    public Route getWholeGraph() {
        checkIfRoutingReady();
        return featureUtil.getWholeGraph();
    }

    public void hideFeature(String originalSerial) {
        api.hideFeature(originalSerial, true);
    }

    public void highlightFeatureWithId(long featureId) {
        api.highlightFeature(featureId);
    }

    public void highlightFeatureWithOriginalSerial(String originalSerial) {
        highlightFeatureWithId(api.getFeatureIdFromOriginalSerial(originalSerial));
    }

    /**
     * isCreated is set together with isInited by the first successful native data upload in
     * onDrawFrame.
     */
    public boolean isGLAlive() {
        return mGLThread != null && mGLThread.isCreated;
    }

    /**
     * Only X and Y are tested, and the bounds are computed again from the engine on each call.
     */
    public boolean isInsideMap(HDMVec3 position) {
        HDMBounds boundsUtm = getMapBounds();
        return boundsUtm.isInside(new HDMVec2(position.getX(), position.getY()));
    }

    /**
     * True only after the renderer has uploaded data and while no new upload is waiting.
     */
    public boolean isNativeInitialized() {
        return mGLThread != null && mGLThread.isInited && !mGLThread.needSetNativeData;
    }

    public boolean isRouterInitialized() {
        return isRoutingReady;
    }

    public boolean isShowsCompass() {
        return _showsCompass;
    }

    /**
     * Load & setup TelroLin data to use by {@link MapView} instance.<p>
     * See also {@link HDMMapRegion}
     *
     * @param readyDelegate which be called when {@link MapView} ready.
     */
    public void loadAsync(ReadyDelegate readyDelegate) {
        this._readyDelegate = readyDelegate;
        Context context = getContext();
        // get latest telrolin
        TelroLin telroLin = TelroLin.getLatestTelroLin(context);
        // The do/while(false) block lets each break skip straight to the asset-init fallback below
        // the loop.
        do {
            if (telroLin == null || !telroLin.isExist(context)) break;

            if (mGLThread != null && mGLThread.isInited) {
                // Only when the GL thread is inited and compareSame matches the loaded data is
                // onFinishLoad called directly, without any reload.
                if (GLThread.telroLin != null && telroLin.compareSame(GLThread.telroLin)) {
                    Log.d(TAG, "map is loaded and up to date, no further action needed");
                    onFinishLoad();
                    return;
                }
            }
            // Matching data with an uninited GL thread means an upload is already queued for the
            // next frame, so nothing new is started.
            if (GLThread.telroLin != null && telroLin.compareSame(GLThread.telroLin) && mGLThread != null && !mGLThread.isInited) {
                return;
            }
            // check if freshly installed apk has assets data that is newer than external data
            TelroLin assetsTelroLin = TelroLin.getAssetsTelroLin(context);
            // Assets win only when compareSame matches them and their creationDate is strictly
            // later; they are installed before use.
            if (assetsTelroLin != null && telroLin.compareSame(assetsTelroLin) && assetsTelroLin.creationDate > telroLin.creationDate) {
                assetsTelroLin.installMap(context);
                telroLin = assetsTelroLin;
            }
            // setData only marks the data as pending and restarts routing; the native upload
            // itself happens on the next rendered frame.
            setData(telroLin);
            return;
        } while (false);
        dataInitTask = new InitAssetsTask(mTelroLinCallback, this);
        dataInitTask.execute();
    }

    /**
     * Always loads from the app assets, whatever data was saved before.
     */
    public void loadAsyncAssets(ReadyDelegate readyDelegate) {
        this._readyDelegate = readyDelegate;
        dataInitTask = new InitAssetsTask(mTelroLinCallback, this);
        dataInitTask.execute();
    }

    /**
     * Load data by the {@code dataName} param, setup data for {@link MapView} instance.
     *
     * @param dataName    the name of data will be configured
     * @param readyDelegate which be called when {@link MapView} ready
     */
    public void loadAsyncDataPackage(String dataName, ReadyDelegate readyDelegate) {
        // InitDataPackageTask resolves dataName and reports back through mTelroLinCallback, the
        // same path that the asset load uses.
        this._readyDelegate = readyDelegate;
        dataInitTask = new InitDataPackageTask(mTelroLinCallback, this, dataName);
        dataInitTask.execute();
    }

    /**
     * Setup {@link MapView} instance with a specific path of data.
     *
     * @param dataPath       the path of data will be configured
     * @param readyDelegate which be called when {@link MapView} ready
     */
    public void loadAsyncDataPath(String dataPath, ReadyDelegate readyDelegate) {
        // Like loadAsyncDataPackage, but the task receives a path to the map data.
        this._readyDelegate = readyDelegate;
        dataInitTask = new InitDataPathTask(mTelroLinCallback, this, dataPath);
        dataInitTask.execute();
    }

    /**
     * Restores a state id from saveMapState.
     */
    public void loadMapState(long stateId) {
        api.loadMapState(stateId);
    }

    /**
     * Centers the camera on the map center, reading X as longitude and Y as latitude, just as
     * getCenterCoordinate does.
     */
    public void moveToCenter(boolean animated) {
        Location toLocation = new Location("");
        HDMVec2 center = getMapCenter();
        toLocation.setLongitude(center.getX());
        toLocation.setLatitude(center.getY());
        moveToCenterCoordinate(toLocation, animated);
    }

    /**
     * Move the <i>camera</i> to the given point.
     *
     * @param longitude camera longitude
     * @param latitude  camera latitude
     * @param radius    radius around the point
     * @param animated  whether this should animate, or move instantaneously
     */
    public void moveToCenterCoordinate(double longitude, double latitude, double radius, boolean animated) {
        // Unlike the moveToFeature and moveToPosition calls, these overloads leave the tracking
        // mode alone; handleUserTracking calls them on each update in Follow mode without ending
        // that mode.
        api.moveToCoordinateWithRadius(longitude, latitude, radius, animated);
    }

    public void moveToCenterCoordinate(double longitude, double latitude, boolean animated) {
        // A radius of 0.0 is passed on to the radius overload.
        moveToCenterCoordinate(longitude, latitude, 0.0, animated);
    }

    public void moveToCenterCoordinate(Location coordinate, boolean animated) {
        // A null location is ignored.
        if (coordinate != null) {
            moveToCenterCoordinate(coordinate.getLongitude(), coordinate.getLatitude(), animated);
        }
    }

    public void moveToFeature(long featureId, double radius, boolean animated) {
        // Tracking is switched to None first; otherwise the next render frame in a follow mode
        // would move the camera back to the user.
        setUserTrackingMode(HDMUserTrackingMode.HDMUserTrackingModeNone);
        api.moveToFeatureWithRadius(featureId, radius, animated);
    }

    /**
     * Move the <i>camera</i> to the geo location of the given Feature.
     *
     * @param feature  the feature to move the camera to
     * @param animated whether this should animate, or move instantaneously
     */
    public void moveToFeature(long feature, boolean animated) {
        setUserTrackingMode(HDMUserTrackingMode.HDMUserTrackingModeNone);
        api.moveToFeature(feature, animated);
    }

    /**
     * Move the <i>camera</i> to the geo location of the given Feature.
     *
     * @param feature  the feature to move the camera to
     * @param animated whether this should animate, or move instantaneously
     */
    public void moveToFeature(HDMFeature feature, boolean animated) {
        setUserTrackingMode(HDMUserTrackingMode.HDMUserTrackingModeNone);
        // A null feature returns only after tracking has been reset to None.
        if (feature == null) {
            return;
        }
        long featureId;
        if (feature instanceof HDMRoutingPathFeature) {
            featureId = ((HDMRoutingPathFeature) feature).getFeatureId();
        } else {
            featureId = feature.getFeatureId();
        }
        moveToFeature(featureId, animated);
    }

    /**
     * Move the <i>camera</i> to the geo location of the given Feature.
     *
     * @param originalSerial the feature id to move the camera to
     * @param animated       whether this should animate, or move instantaneously
     */
    public void moveToFeature(String originalSerial, boolean animated) {
        setUserTrackingMode(HDMUserTrackingMode.HDMUserTrackingModeNone);
        api.moveToFeatureSerial(originalSerial, animated);
    }

    /**
     * Move the <i>camera</i> to show the given Features.
     *
     * @param features the features to move the camera to
     * @param animated whether this should animate, or move instantaneously
     */
    public void moveToFeatures(long[] features, boolean animated) {
        setUserTrackingMode(HDMUserTrackingMode.HDMUserTrackingModeNone);
        api.moveToFeatures(features, animated);
    }

    /**
     * Move the <i>camera</i> to show the given Features.
     *
     * @param features the features to move the camera to
     * @param animated whether this should animate, or move instantaneously
     */
    public void moveToFeatures(String[] features, boolean animated) {
        setUserTrackingMode(HDMUserTrackingMode.HDMUserTrackingModeNone);
        api.moveToFeaturesSerials(features, animated);
    }

    /**
     * Move the <i>camera</i> to the given point.
     *
     * @param x the x position.
     * @param y the y position.
     * @param z the z position.
     */
    public void moveToPosition(final double x, final double y, final double z, final double radius, final boolean animated) {
        setUserTrackingMode(HDMUserTrackingMode.HDMUserTrackingModeNone);
        // The move is queued to run on the GL thread; if no GL thread exists, queueEvent drops it.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                api.moveToPositionWithRadius(x, y, z, radius, animated);
            }
        });
    }

    public void moveToPosition(final double x, final double y, final double z, final boolean animated) {
        setUserTrackingMode(HDMUserTrackingMode.HDMUserTrackingModeNone);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                api.moveToPosition(x, y, z, animated);
            }
        });
    }

    /**
     * Start to guide the user on the given path
     *
     * @param path         to follow
     * @param trackingMode to use during this route
     */
    public void navigateWithPath(HDMRoutingPathFeature path, HDMUserTrackingMode trackingMode) {
        // cancelNavigation removes the previous path and resets its id to -1, so passing the same
        // path object again re-adds it.
        cancelNavigation();
        addFeature(path);
        _routingPath = path;
        // After cancelNavigation the mode is None, so any other mode given here notifies the
        // tracking delegate.
        setUserTrackingMode(trackingMode);
    }

    @Override
    public void onAzimuthChanged(float angle) {
        // The compass bearing is written into the stored location; handleUserTracking compares it
        // with the previous bearing to decide whether the camera should move.
        if (_userLocation != null) {
            _userLocation.setBearing(angle);
        }
    }

    @Override
    public void onCameraChanged() {
        // Engine camera callbacks are turned into an empty message on _handlerCamera, so
        // mCameraDelegate always runs on the main looper.
        _handlerCamera.sendEmptyMessage(0);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onDestroy() {
        if (dataInitTask != null) {
            // cancel(true) may interrupt the task; the references are kept after cancelling.
            dataInitTask.cancel(true);
        }
        if (routeInitTask != null) {
            routeInitTask.cancel(true);
        }
    }

    @Override
    public void onFailLoad(final int error) {
        _handlerUi.post(new Runnable() {
            @Override
            public void run() {
                // A failed load leaves touches disabled until a later load finishes.
                _touchesDisabled = true;
                if (_loadDelegate != null) {
                    _loadDelegate.onFailLoad(error);
                }
            }
        });
    }

    @Override
    public void onFinishLoad() {
        _handlerUi.post(new Runnable() {
            @Override
            public void run() {
                _touchesDisabled = false;
                // _restoreState starts false; when it is true, the camera saved in _mapCamera is
                // reapplied without animation before delegates run.
                if (_restoreState) {
                    setCamera(_mapCamera, false);
                }
                if (_loadDelegate != null) {
                    _loadDelegate.onFinishLoad();
                }
            }
        });
    }

    @Override
    public void onLongPress(final long[] featureIDs, final double[] pos) {
        _handlerUi.post(new Runnable() {
            @Override
            public void run() {
                if (_tapDelegate != null) {
                    // pos holds three doubles that become the HDMVec3 of the press; ids are turned
                    // into features on the UI thread.
                    _tapDelegate.onLongPress(featureUtil.getFeaturesFromIds(featureIDs), new HDMVec3(pos[0], pos[1], pos[2]));
                }
            }
        });
    }

    public void onLowMemory() {
        api.onLowMemory();
    }

    /**
     * Made in init with this view as listener and a value of 16; onPause and onResume pause and
     * resume it.
     */
    public CompassManager mCompassManager;

    public void onPause() {
        mCompassManager.onPause();
        Log.i(TAG, "onPause: " + hashCode());
        // The engine callback is detached first, so no load, tap or camera callbacks reach this
        // view while it is paused.
        api.removeCallback(this);
        // Annotations are copied into the annotations field and then removed from the layer;
        // onResume adds them back.
        annotations = getAnnotations();
        removeAllAnnotations();

        removeSpotlight(_spotlight);
        _spotlight = null;

        // The camera is captured before the GL thread pauses; if data was not yet uploaded, this
        // stores null.
        _mapCamera = getCamera();
        if (mGLThread != null) {
            mGLThread.onPause();
        }
    }

    public void onResume() {
        mCompassManager.onResume();
        Log.i(TAG, "onResume: " + hashCode());
        api.addCallback(this);
        // Re-adds the annotations saved by onPause; before any onPause this field is an empty
        // list.
        addAnnotations(annotations);

        if (mGLThread != null) {
            mGLThread.onResume();
        }
        // The camera is restored only after the GL thread has resumed, and only when onPause or
        // onSurfaceDestroyed saved a non-null camera.
        if (_mapCamera != null) {
            setCamera(_mapCamera, false);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onSingleTap(final long[] featureIDs, final double[] pos) {
        _handlerUi.post(new Runnable() {
            @Override
            public void run() {
                if (_tapDelegate != null) {
                    // Same as onLongPress: ids become features and pos becomes an HDMVec3 on the
                    // UI thread.
                    _tapDelegate.onSingleTap(featureUtil.getFeaturesFromIds(featureIDs), new HDMVec3(pos[0], pos[1], pos[2]));
                }
            }
        });
    }

    @Override
    public void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Screen positions of annotations are scaled by the view's width and height, so they are
        // laid out again; this is skipped before native data is set.
        if (mAnnotationHolderLayout == null || !isNativeInitialized()) return;
        mAnnotationHolderLayout.onCameraChanged(this);
    }

    public void onStart() {
    }

    @Override
    public void onStartLoad() {
        _handlerUi.post(new Runnable() {
            @Override
            public void run() {
                _touchesDisabled = true;
                if (_loadDelegate != null) {
                    _loadDelegate.onStartLoad();
                }
            }
        });
    }

    public void onStop() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (_touchesDisabled) {
            // While loading or after a failure, the gesture detector is bypassed and the event
            // goes to the default layout handling.
            return super.onTouchEvent(event);
        }
        return detectorManager.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        Log.d(TAG, "onWindowFocusChanged " + hasWindowFocus);
        if (hasWindowFocus) {
            // addGLTextureView does nothing while a texture view exists, so this only builds a new
            // one after removeGLTextureView.
            addGLTextureView();
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    public HDMVec3 projectApiToDisplayCoordinate(HDMVec3 point) {
        return projectDisplayUtil.projectApiToDisplayCoordinate(point);
    }

    public void projectApiToDisplayCoordinate(HDMVec3[] coordinates) {
        projectDisplayUtil.projectApiToDisplayCoordinate(coordinates);
    }

    public void projectCoordinateToScreenPoints(HDMVec3[] coordinates) {
        // Returns without changing the array for null input, with no GL thread, or while native
        // data is still pending.
        if (coordinates == null || mGLThread == null || mGLThread.needSetNativeData)
            return;
        int size = coordinates.length;
        // Coordinates are flattened into x, y, z triples, which the engine overwrites in place.
        double[] doubleCoordinates = new double[size * 3];
        for (int i = 0; i < coordinates.length; i++) {
            HDMVec3 coordinate = coordinates[i];
            doubleCoordinates[i * 3] = coordinate._x;
            doubleCoordinates[i * 3 + 1] = coordinate._y;
            doubleCoordinates[i * 3 + 2] = coordinate._z;
        }

        api.projectCoordinateToScreenPoints(doubleCoordinates, size);
        double height = getHeight();
        double width = getWidth();
        for (int i = 0; i < size; i++) {
            // The engine writes fractions of the view size with Y counted upward; X is scaled by
            // width and Y flipped. For a 1080×1920 view, (0.5, 0.25) becomes (540, 1440). Each
            // entry is replaced by a new HDMVec3.
            coordinates[i] = new HDMVec3(doubleCoordinates[i * 3] * width, height - doubleCoordinates[i * 3 + 1] * height, doubleCoordinates[i * 3 + 2]);
        }
    }

    public HDMVec3 projectDisplayToApiCoordinate(HDMVec3 point) {
        return projectDisplayUtil.projectDisplayToApiCoordinate(point);
    }

    public void projectDisplayToApiCoordinate(HDMVec3[] coordinates) {
        projectDisplayUtil.projectDisplayToApiCoordinate(coordinates);
    }

    @Deprecated
    public HDMVec3 projectPoint(HDMVec3 point) {
        // Wraps the single point in an array; if projection is skipped, the input point comes back
        // unchanged.
        HDMVec3[] coordinates = new HDMVec3[]{point};
        projectCoordinateToScreenPoints(coordinates);
        return coordinates[0];
    }

    public void queueEvent(Runnable event) {
        // Events are dropped silently when no GL thread exists.
        if (mGLThread != null) {
            mGLThread.queueEvent(event);
        }
    }

    public void reloadMap() {
        api.reloadMap();
    }

    public void reloadStyle() {
        api.updateStyle();
    }

    /**
     * Like the add methods, every removal forces a camera notification so the annotation layer
     * redraws at once.
     */
    public void removeAllAnnotations() {
        mAnnotationHolderLayout.removeAllAnnotations();
        forceCameraChanged();
    }

    public void removeAnnotation(Annotation annotation) {
        mAnnotationHolderLayout.removeAnnotation(annotation);
        forceCameraChanged();
    }

    public void removeAnnotations(Collection<Annotation> annotationList) {
        mAnnotationHolderLayout.removeAnnotations(annotationList);
        forceCameraChanged();
    }

    public void removeFeature(HDMFeature feature) {
        // The id is reset to -1 so addFeature will accept the feature again; a null feature is
        // ignored here and fails the instanceof check below.
        if (feature != null) {
            removeFeature(feature.getFeatureId());
            feature.setFeatureId(-1);
        }
        // Routing paths also own start and end marker features, which are removed and reset
        // alongside the line.
        if (feature instanceof HDMRoutingPathFeature) {
            HDMRoutingPathFeature routingFeature = (HDMRoutingPathFeature) feature;
            removeFeature(routingFeature.getStartPointId());
            removeFeature(routingFeature.getDestPointId());
            routingFeature.setStartPointId(-1);
            routingFeature.setDestPointId(-1);
        }
    }

    public void removeFeature(Long featureId) {
        featureUtil.removeFeature(featureId);
    }

    public void removeFeatureAttribute(String featureId, long index) {
        api.removeFeatureAttribute(featureId, index);
    }

    public void removeFeatureAttribute(String featureId, long index, boolean redraw) {
        api.removeFeatureAttribute(featureId, index, redraw);
    }

    public void removeFeatureAttribute(String featureId, String key) {
        api.removeFeatureAttribute(featureId, key);
    }

    public void removeFeatureAttribute(String featureId, String key, boolean redraw) {
        api.removeFeatureAttribute(featureId, key, redraw);
    }

    /**
     * The view is detached and the reference cleared; onWindowFocusChanged builds a fresh one when
     * focus returns.
     */
    public void removeGLTextureView() {
        if (mGLTextureView != null) {
            Log.d(TAG, "remove GL texture view: " + mGLTextureView.hashCode());
            removeView(mGLTextureView);
        }
        mGLTextureView = null;
    }

    public void removeGlobalAttribute(String key) {
        api.removeGlobalAttribute(key, true);
    }

    public void removeGlobalAttribute(String key, boolean redraw) {
        api.removeGlobalAttribute(key, redraw);
    }

    /**
     * Remove a given spotlight from the map
     *
     * @param spotlight : The spotlight instance which need to be removed
     */
    public void removeSpotlight(Spotlight spotlight) {
        if (spotlight == null) return;
        // The engine spotlight is removed, but the spotlight object keeps its old
        // engineSpotlightID.
        api.removeSpotlight(spotlight.engineSpotlightID);
    }

    public void resetNorth(boolean animated) {
        setUserTrackingMode(HDMUserTrackingMode.HDMUserTrackingModeNone);
        // setDirection queues a bearing of 0 on the GL thread.
        setDirection(0, animated);
    }

    public long saveMapState() {
        // The returned id is what loadMapState and eraseMapState expect.
        return api.saveMapState();
    }

    public void selectFeatureWithId(long featureId) {
        api.selectFeature(featureId);
    }

    public void selectFeatureWithOriginalSerial(String originalSerial) {
        selectFeatureWithId(api.getFeatureIdFromOriginalSerial(originalSerial));
    }

    public void set3DMode(boolean is3D, boolean animated) {
        api.set3DMode(is3D, animated);
    }

    /**
     * Sets the global map camera.
     *
     * @param camera   is a combination of all camera properties.
     * @param animated whether this should animate, or move instantaneously
     */
    public void setCamera(HDMMapCamera camera, boolean animated) {
        // cameraUtil applies all camera properties at once; onResume and onFinishLoad use this to
        // restore _mapCamera.
        cameraUtil.setCamera(camera, animated, this);
    }

    /**
     * Sets the global map camera delegate.
     *
     * @param cameraDelegate notified when the camera changes.
     */
    public void setCameraDelegate(CameraDelegate cameraDelegate) {
        this._deepCameraDelegate = cameraDelegate;
    }

    public void setCameraTiltHigh(double degree) {
        cameraUtil.setCameraTiltHigh(degree);
    }

    public void setCameraTiltLow(double degree) {
        cameraUtil.setCameraTiltLow(degree);
    }

    /**
     * This sets the shared render-thread map and the static telroLinInfo, and marks native data as
     * pending. It then restarts routing initialization, because routing depends on telroLinInfo.
     */
    public void setData(TelroLin telroLin) {
        GLThread.telroLin = telroLin;
        setDeepData(telroLin, getContext());

        // The old routing task is cancelled and dropped before a new one starts with the new
        // telroLinInfo; isRoutingReady is not cleared here.
        if (routeInitTask != null) {
            routeInitTask.cancel(true);
            routeInitTask = null;
        }
        this.routeInitTask = new RouteInitTask(mTelroLinCallback, getContext(), telroLinInfo);
        routeInitTask.execute();
    }

    public void setDirection(final double angle, final boolean animated) {
        setUserTrackingMode(HDMUserTrackingMode.HDMUserTrackingModeNone);
        // Unlike most other camera calls, the direction change is queued to run on the GL thread.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                api.setDirection(angle, animated);
            }
        });
    }

    public void setDoubleTapEnabled(boolean enabled) {
        // The gesture toggles all write to detectorManager, which initMap creates, so they must
        // not be called before construction has finished.
        detectorManager.setDoubleTapEnabled(enabled);
    }

    public void setFeatureAttribute(String featureId, String key, long value) {
        api.setFeatureAttribute(featureId, key, value);
    }

    public void setFeatureAttribute(String featureId, String key, long value, boolean redraw) {
        api.setFeatureAttribute(featureId, key, value, redraw);
    }

    public void setFeatureAttribute(String featureId, String key, String value) {
        api.setFeatureAttribute(featureId, key, value);
    }

    public void setFeatureAttribute(String featureId, String key, String value, boolean redraw) {
        api.setFeatureAttribute(featureId, key, value, redraw);
    }

    public void setFeatureStyle(String originalSerial, String key, String value) {
        // Defaults to an immediate redraw.
        setFeatureStyle(originalSerial, key, value, true);
    }

    /**
     * Sets a specific style for a Feature
     *
     * @param originalSerial the Feature Id
     * @param key            the Style key
     * @param value          the Style value
     * @param redraw        whether this should be reloaded instantly or not
     */
    public void setFeatureStyle(String originalSerial, String key, String value, boolean redraw) {
        api.setFeatureStyle(originalSerial, key, value, redraw);
    }

    public void setGlobalAttribute(String key, String value) {
        // Defaults to an immediate redraw.
        api.setGlobalAttribute(key, value, true);
    }

    public void setGlobalAttribute(String key, String value, boolean redraw) {
        api.setGlobalAttribute(key, value, redraw);
    }

    public void setLevel(int level) {
        api.setLevel(level);
        if (mAnnotationHolderLayout != null) {
            // The upper Z bound for the annotation layer is the top of the chosen floor: level 2
            // with a floor height of 4 gives (2 + 1) × 4 = 12.
            mAnnotationHolderLayout.maxZ = (level + 1.0F) * api.mapFloorHeight();
            mAnnotationHolderLayout.onCameraChanged(this);
        }
    }

    public void setLocationUpdateDelegate(LocationUpdateDelegate locationUpdateDelegate) {
        this.locationUpdateDelegate = locationUpdateDelegate;
    }

    public void setLogoVisibility(int visibility) {
        if (mTelroLinLogo != null) {
            mTelroLinLogo.setVisibility(visibility);
        }
    }

    public void setLongPressEnabled(boolean enabled) {
        detectorManager.setLongPressEnabled(enabled);
    }

    public void setMapBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setMapBackgroundColor(int a, int r, int g, int b) {
        setBackgroundColor(Color.argb(a, r, g, b));
    }

    /**
     * Sets the language to use for the labels of the current map.
     *
     * @param code langauge code as ISO-639-1, e.g. "en" or "de"
     */
    public void setMapLabelLocale(String code) {
        // Codes shorter than two characters fall back to en; for example, e becomes en.
        if (code.length() < 2) {
            Log.w(TAG, "setMapLabelLocale requires i18n locale strings! ");
            api.setMapLabelLocale("en");
        } else {
            api.setMapLabelLocale(code);
        }
    }

    public void setOsmLogoVisibility(int visibility) {
        if (mOSMLegalInfo != null) {
            mOSMLegalInfo.setVisibility(visibility);
        }
    }

    public void setReadyDelegate(ReadyDelegate readyDelegate) {
        this._readyDelegate = readyDelegate;
    }

    public void setRegion(HDMMapRegion region, boolean animated) {
        // The engine receives the center's latitude and longitude, then center plus span as the
        // opposite corner, with span X added to latitude and span Y added to longitude.
        api.setRegion(region.center.getLatitude(), region.center.getLongitude(), region.center.getLatitude() + region.coordinateSpan.getX(), region.center.getLongitude() + region.coordinateSpan.getY(), animated);
    }

    public void setRotationEnabled(boolean enabled) {
        detectorManager.setRotationEnabled(enabled);
    }

    public void setStyle(String styleFile) {
        api.setStyle(styleFile);
    }

    public void setStyle(String styleFile, String skin) {
        api.setStyle(styleFile, skin);
    }

    public void setTapDelegate(TapDelegate tapDelegate) {
        this._tapDelegate = tapDelegate;
    }

    public void setTapEnabled(boolean enabled) {
        detectorManager.setTapEnabled(enabled);
    }

    public void setTiltRotationEnabled(boolean enabled) {
        detectorManager.setTiltRotationEnabled(enabled);
    }

    public void setUserLocation(Location userLocation) {
        this._userLocation = userLocation;
        // A null location is stored but leaves the current pin in place.
        if (userLocation != null) {
            HDMVec3 userWorldPosition = new HDMVec3(userLocation.getLongitude(), userLocation.getLatitude(), 0.0);

            // replace the previous location pin
            if (_userLocationPin != null) {
                removeAnnotation(_userLocationPin);
                _userLocationPin = null;
            }
            if (_showsUserLocation) {
                _userLocationPin = new UserLocationAnnotation(getContext(), userLocation.getLongitude(), userLocation.getLatitude(), 0.0);
                addAnnotation(_userLocationPin);
            }
        }
    }

    public void setUserTrackingMode(HDMUserTrackingMode userTrackingMode) {
        // Setting the mode it already has does nothing and sends no notification; otherwise the
        // delegate hears of the new mode before the field changes.
        if (_userTrackingMode == userTrackingMode) {
            return;
        } else if (this._userTrackingModeChangedDelegate != null) {
            this._userTrackingModeChangedDelegate.onUserTrackingModeChanged(userTrackingMode);
        }
        // Leaving any follow mode forces the next tracking update, so a switch such as Follow to
        // FollowWithHeading moves the camera on the next frame even if the user has not moved.
        if (_userTrackingMode != HDMUserTrackingMode.HDMUserTrackingModeNone) {
            this._forceUserTrackingUpdate = true;
        }
        Log.i(TAG, "set UserTrackingMode to" + userTrackingMode.name());
        this._userTrackingMode = userTrackingMode;
    }

    public void setUserTrackingModeChangedDelegate(UserTrackingModeChangedDelegate userTrackingModeChangedDelegate) {
        this._userTrackingModeChangedDelegate = userTrackingModeChangedDelegate;
    }

    public void setZoomEnabled(boolean enabled) {
        detectorManager.setZoomEnabled(enabled);
    }

    public void showCompass(boolean show) {
        _showsCompass = show;
        if (mCompassView != null) {
            // The azimuth is updated before the compass is shown, so it appears with the current
            // bearing; without a compass view only the flag changes.
            updateCompass();
            mCompassView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void showFeature(String originalSerial) {
        api.showFeature(originalSerial, true);
    }

    public void showUserLocation(boolean show) {
        this._showsUserLocation = show;
        // updateLocation re-applies the stored location, so the pin appears or disappears at once;
        // it also notifies locationUpdateDelegate again.
        if (_userLocation != null) {
            updateLocation(_userLocation);
        }
    }

    /**
     * Stops all running camera animations at the current location
     */
    public void stopAllCameraAnimations() {
        api.stopAllCameraAnimations();
    }

    public void unHighlightFeatureWithOriginalSerial(String originalSerial) {
        unhighlightFeatureWithId(api.getFeatureIdFromOriginalSerial(originalSerial));
    }

    public void unhighlightFeatureWithId(long featureId) {
        api.unHighlightFeature(featureId);
    }

    public void updateCompass() {
        HDMMapCamera camera = getCamera();
        // Before native data is set, getCamera returns null and the compass keeps its last angle.
        if (camera == null) return;
        float angle = (float) camera.getBearingAngle();
        mCompassView.setAzimuth(angle);
    }

    /**
     * Sets new location information in specific trackingModes
     *
     * @param location the new user {@link Location}
     */
    public void updateLocation(Location location) {
        // The delegate sees the new location and current mode before the pin is moved.
        if (locationUpdateDelegate != null) {
            locationUpdateDelegate.positionDidUpdate(location, this._userTrackingMode);
        }
        setUserLocation(location);
    }

    public void updateSpotlightAccuracyRadius(Spotlight spotlight, float radius, boolean fadeRadius) {
        if (spotlight == null) return;
        api.updateSpotlightAccuracyRadius(spotlight.engineSpotlightID, radius, fadeRadius);
    }

    public void updateSpotlightCoordinate(Spotlight spotlight, HDMVec3 coordinate, boolean animated) {
        if (spotlight == null) return;
        // The coordinate is projected from API space to display space, as in addSpotlight.
        HDMVec3 displayPos = projectDisplayUtil.projectApiToDisplayCoordinate(coordinate);
        api.updateSpotlightCoordinate(spotlight.engineSpotlightID, displayPos._x, displayPos._y, displayPos._z, animated);
    }

    public void zoomInToFeature(long featureId, boolean animated) {
        // Both zoom-to-feature overloads end user tracking first, like the move calls.
        setUserTrackingMode(HDMUserTrackingMode.HDMUserTrackingModeNone);
        api.zoomInToFeatureWithId(featureId, animated);
    }

    public void zoomInToFeature(String originalSerial, boolean animated) {
        setUserTrackingMode(HDMUserTrackingMode.HDMUserTrackingModeNone);
        api.zoomInToFeatureWithOriginalSerial(originalSerial, animated);
    }

    public void zoomToDistance(double distance, boolean animated) {
        // Does not change the tracking mode.
        api.zoomToDistance(distance, animated);
    }

    /**
     * Every constructor calls init, which builds the GL view, overlays and delegates.
     */
    public MapView(Context context) {
        super(context);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(21)
    public MapView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * The saved camera, written by onPause and onSurfaceDestroyed and read by onResume and
     * onFinishLoad.
     */
    private HDMMapCamera _mapCamera = null;
    private boolean _restoreState = false;
    /**
     * Annotations kept in this field between onPause and onResume while they are off the layer.
     */
    public List<Annotation> annotations = new ArrayList<>();

    public interface UserTrackingModeChangedDelegate {
        /**
         * Called when the user tracking mode changes
         */
        void onUserTrackingModeChanged(HDMUserTrackingMode mode);
    }

    private UserTrackingModeChangedDelegate _userTrackingModeChangedDelegate = null;

    /**
     * will force update on next render frame
     */
    private boolean _forceUserTrackingUpdate = false;

    private void init(Context context) {
        // The application context is stored, so this static field does not keep the creating
        // Activity alive.
        Localization.context = context.getApplicationContext();

        _loadDelegate = new LoadDelegate() {
            @Override
            public void onFailLoad(int error) {
                // On failure the progress bar is hidden and the error logged; _readyDelegate is
                // not called.
                if (mProgress != null) {
                    mProgress.setVisibility(GONE);
                }
                logError("Can't load/init data of map, error: " + error);
            }

            @Override
            public void onFinishLoad() {
                // Routing init starts only after the map has loaded, because it needs telroLinInfo.
                checkIfRoutingReady();
                if (mProgress != null) {
                    mProgress.setVisibility(GONE);
                }
                if (_readyDelegate != null)
                    _readyDelegate.onReady(MapView.this);
            }

            @Override
            public void onStartLoad() {
                if (mProgress != null) {
                    mProgress.setVisibility(VISIBLE);
                }
            }
        };

        // initMap adds the GL texture view first, at index 0, so every later child is drawn above
        // it.
        initMap();
        //RelativeLayout specific:
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // This replaces the DEFAULT_MAP_BACKGROUND_COLOR that initMap applied.
        setBackgroundColor(Color.TRANSPARENT);

        mCompassManager = new CompassManager(context);
        mCompassManager.setCompassListener(this, 16);

        initUI(context);
        // The annotation layer is added last, so it sits above the map, progress bar, logo, legal
        // text and compass.
        addView(mAnnotationHolderLayout = new AnnotationHolderLayout(context), new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mCameraDelegate = new CameraDelegate() {
            @Override
            public void onCameraChanged() {
                mAnnotationHolderLayout.onCameraChanged(MapView.this);
                if (_showsCompass) {
                    updateCompass();
                }
                if (_deepCameraDelegate != null)
                    _deepCameraDelegate.onCameraChanged();
            }
        };
    }

    /**
     * Bound to the main looper; any message triggers the camera delegate, and the message contents
     * are ignored.
     */
    public class CameraHandler extends Handler {
        public CameraHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mCameraDelegate != null) {
                mCameraDelegate.onCameraChanged();
            }
        }
    }

    private final CameraHandler _handlerCamera = new CameraHandler();

    /**
     * Movement threshold in meters for handleUserTracking.
     */
    private final static int DEFAULT_MIN_METERS_USER_TRACKING_UPDATE = 1;

    private Location _userLocation = null;
    /**
     * Copy of the location that tracking last acted on, used as the baseline for the throttle.
     */
    private Location _previousLocation = null;
    private UserLocationAnnotation _userLocationPin = null;

    private LocationUpdateDelegate locationUpdateDelegate = null;

    /**
     * Handles different User Tracking Modes
     * called in every render frame; skips the update when the location and bearing barely changed.
     */
    private void handleUserTracking() {
        if (_userLocation == null) {
            Log.i(TAG, " No position set for user tracking (yet)!");
            return;
        }
        if (_previousLocation != null && _previousLocation.distanceTo(_userLocation) < DEFAULT_MIN_METERS_USER_TRACKING_UPDATE
                && Math.abs(_previousLocation.getBearing() - _userLocation.getBearing()) < 10
                && !this._forceUserTrackingUpdate) {
            return;
        }
        // A copy is needed because onAzimuthChanged changes _userLocation's bearing in place,
        // which would otherwise change the baseline as well.
        _previousLocation = new Location(_userLocation);

        this._forceUserTrackingUpdate = false;

        switch (this._userTrackingMode) {
            case HDMUserTrackingModeFollow:
                // Follow recenters without animation, using the overload that keeps the tracking
                // mode.
                moveToCenterCoordinate(_userLocation, false);
                break;
            case HDMUserTrackingModeFollowWithHeading:
                if (_userLocation != null) {
                    // Running animations are stopped so that the new position and bearing take
                    // effect at once, at Z 0.
                    stopAllCameraAnimations();
                    Log.i(TAG, "handleUserTracking: bearing:" + _userLocation.getBearing());
                    api.moveToPositionWithBearing(_userLocation.getLongitude(), _userLocation.getLatitude(), 0, _userLocation.getBearing(), false);
                }
                break;
            case HDMUserTrackingModeFollowWithCourse:
                Log.w(TAG, "HDMUserTrackingModeFollowWithCourse not implemented yet!");
                break;
        }
    }

    /**
     * Available User Tracking Modes
     */
    public enum HDMUserTrackingMode {
        /**
         * the default value of every map view
         */
        HDMUserTrackingModeNone,
        /**
         * the map view centers the specified user location
         */
        HDMUserTrackingModeFollow,
        /**
         * the map view centers the specified user location
         * and rotates the map based on heading
         */
        HDMUserTrackingModeFollowWithHeading,
        /**
         * follow the user's course; not implemented yet
         */
        HDMUserTrackingModeFollowWithCourse
    }

    private GLThread mGLThread = null;
    private Renderer mRenderer = null;
    /**
     * Set on the calling thread by setDeepData and cleared on the render thread in onDrawFrame,
     * hence volatile.
     */
    public static volatile boolean _isNeedNativeInitData = false;

    /**
     * Implement the OpenGL ES renderer to draw the telrolin map
     */
    public class Renderer implements MapRenderer {

        private Renderer() {
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            Log.d(TAG, "onSurfaceCreated: " + Thread.currentThread());

        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            Log.d(TAG, "onSurfaceChanged: " + Thread.currentThread());
            // The engine viewport follows the surface size.
            api.resize(width, height);
        }

        @Override
        public boolean onDrawFrame(GL10 gl) {
            if (mGLThread == null)
                return false;
            // Native data is pushed only when both the GL thread flag and the static flag are set;
            // setDeepData raises both, and both are lowered here even if TelroLinInfo reports that
            // no new initialize is needed. Lowering them unconditionally keeps the upload from
            // being retried on every frame.
            if (mGLThread.needSetNativeData && _isNeedNativeInitData) {
                Log.d(TAG, "onNativeInit: " + Thread.currentThread());
                // When no new initialize is needed, the flags are still lowered, but isInited and
                // isCreated are not set here.
                if (TelroLinInfo.needsNewInitialize()) {
                    api.setData(telroLinInfo.cellFolder, telroLinInfo.atlasFile, telroLinInfo.fontFile,
                            telroLinInfo.sdfIconFile, telroLinInfo.styleFile, telroLinInfo.settingPath, telroLinInfo.databasePath);
                    mGLThread.isInited = true;
                    mGLThread.isCreated = true;
                }
                mGLThread.needSetNativeData = false;
                _isNeedNativeInitData = false;
            }
            // Tracking runs once per frame, before rendering, so camera moves take effect in the
            // same frame.
            if (_userTrackingMode != HDMUserTrackingMode.HDMUserTrackingModeNone) {
                handleUserTracking();
            }
            if (!mGLThread.needSetNativeData) {
                return api.render();
            }
            return false;
        }

        @Override
        public void onSurfaceDestroyed(GL10 gl) {
            // Saves the camera for onResume; this may be null if data was never uploaded.
            _mapCamera = getCamera();
        }
    }

    /**
     * Builds the rendering side: clears any earlier GL thread, takes the instance for the detected
     * GL version, binds a renderer and texture view, and makes the gesture detector.
     */
    private void initMap() {
        _glVersion = AndroidUtils.isSupportGLES30(getContext()) ? 3 : 2;
        if (mGLThread != null) {
            mGLThread.clear();
            mGLThread = null;
        }
        mGLThread = GLThread.getInstance(_glVersion);
        setBackgroundColor(DEFAULT_MAP_BACKGROUND_COLOR);
        initMapTextureView();
        detectorManager = new GestureDetectorManager(this);
        // Touches start disabled whenever a native data upload is pending on the GL thread.
        _touchesDisabled = mGLThread != null ? mGLThread.needSetNativeData : _touchesDisabled;
    }

    private void addUserLocationStyle(Spotlight spotlight) {
        if (spotlight == null) return;
        spotlight.setInnerColor(UIColor.valueOf(0.0f, 0.0f, 1.0f));
        spotlight.setOuterColor(UIColor.valueOf(1.0f, 1.0f, 1.0f));
        spotlight.setAccuracyColor(UIColor.valueOf(0.0f, 0.0f, 1.0f, 0.3f));
        spotlight.setAboveLevelVisibilityFactor(0.3f);

        spotlight.setEnableXRay(true);
        spotlight.setInnerXRayColor(UIColor.valueOf(0.925f, 0.400f, 0.007f));
        spotlight.setOuterXRayColor(UIColor.valueOf(1.0f, 1.0f, 1.0f));
        spotlight.setAccuracyXRayColor(UIColor.valueOf(0.925f, 0.400f, 0.007f));
        spotlight.setXRayVisibilityFactor(0.5f);

        spotlight.setEnableCameraScale(true);
        spotlight.setCameraMinScale(1.0f);
        spotlight.setCameraMaxScale(5.0f);

        spotlight.setInnerRadius(5.0f);
        spotlight.setOuterRadius(6.0f);
    }

    /**
     * A fresh Renderer is bound to the GL thread before the texture view is attached, so the view
     * gets a thread that already has a renderer.
     */
    private void initMapTextureView() {
        long start = System.currentTimeMillis();
        if (mRenderer != null) {
            mRenderer = null;
        }
        mRenderer = new Renderer();
        if (mGLThread == null) {
            Log.d(TAG, "mGLThread is null");
            return;
        }
        mGLThread.setRenderer(mRenderer);

        if (mGLTextureView != null) {
            mGLTextureView = null;
        }

        addGLTextureView();

        long end = System.currentTimeMillis();
        Log.v(TAG, "initTextureView: " + (end - start) + "ms tread" + Thread.currentThread());
    }

    /**
     * Does nothing while a texture view exists; index 0 keeps the map below all overlay children.
     */
    private void addGLTextureView() {
        if (mGLTextureView != null) {
            return;
        }
        mGLTextureView = new GLTextureView(getContext());
        mGLTextureView.setGlThread(mGLThread);
        Log.d(TAG, "add GL texture view: " + mGLTextureView.hashCode());
        addView(mGLTextureView, 0);
    }

    /**
     * The progress bar is centered and hidden, the logo sits bottom-left at 66×16 dp, the legal
     * label bottom-right, and the compass top-right and hidden; the corner views use 8 dp margins.
     */
    private void initUI(final Context context) {
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        mProgress.setIndeterminate(true);
        mProgress.setVisibility(GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mProgress, params);

        final int margin = AndroidUtils.dpi2px(context, 8);
        mTelroLinLogo = new ImageView(context);
        mTelroLinLogo.setImageResource(R.drawable.hdm_telrolin_tm);
        params = new RelativeLayout.LayoutParams(AndroidUtils.dpi2px(getContext(), 66), AndroidUtils.dpi2px(getContext(), 16));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.setMargins(margin, margin, margin, margin);
        addView(mTelroLinLogo, params);
        mTelroLinLogo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the logo hands the context to AndroidUtils.tryOpenTelroLinTM.
                AndroidUtils.tryOpenTelroLinTM(context);
            }
        });

        mOSMLegalInfo = new TextView(context, null, R.style.hdm_OsmLegalInfo);
        // setTextAppearance(int) exists from API 23; older versions need the two-argument form
        // that takes a context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mOSMLegalInfo.setTextAppearance(R.style.hdm_OsmLegalInfo);
        } else {
            mOSMLegalInfo.setTextAppearance(context, R.style.hdm_OsmLegalInfo);
        }
        mOSMLegalInfo.setText(R.string.hdm_osm_legal_info);
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(margin, margin, margin, margin);
        addView(mOSMLegalInfo, params);
        mOSMLegalInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtils.tryOpenUrl(context, "https://www.openstreetmap.org/copyright");
            }
        });

        mCompassView = new CompassView(context);
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mCompassView.setVisibility(GONE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(mCompassView, params);
        mCompassView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A short fade gives tap feedback; setDirection then turns the map north with
                // animation and ends user tracking.
                v.startAnimation(new AlphaAnimation(1, 0.8F));
                setDirection(0, true);
            }
        });
    }

    private static void logDebug(String message) {
        Log.d(TAG, message);
    }

    private static void logInfo(String message) {
        Log.i(TAG, message);
    }

    private static void logWarning(String message) {
        Log.w(TAG, message);
    }

    private static void logError(String message) {
        Log.e(TAG, message);
    }

    /**
     * This is static because telroLinInfo and _isNeedNativeInitData are static and the GL thread
     * comes from GLThread.getInstance. Every MapView in the process therefore shares the loaded
     * map.
     */
    private static void setDeepData(TelroLin telroLin, Context context) {
        Log.d(TAG, "setData TelroLin: " + telroLin);
        // Incompatible data is only logged, and loading goes on with it.
        if (telroLin != null && !HDMVersion.isSDKCompatible(telroLin)) {
            Log.e(TAG, "Map data required SDK version " + telroLin.targetSDKVersion + ", but current is 2.3.8");
        }
        // A null TelroLin or context skips everything, so no flags are raised and nothing new is
        // uploaded.
        if (telroLin != null && context != null) {
            TelroLin.setLatestTelroLin(context, telroLin);
            telroLinInfo = TelroLinInfo.initialize(telroLin, context);
            _isNeedNativeInitData = true;
            GLThread mGLThread = GLThread.getInstance(AndroidUtils.isSupportGLES30(context) ? 3 : 2);
            // The pending flag is set on the GLThread instance for the current GL version;
            // onDrawFrame performs the upload only when both flags are true.
            mGLThread.needSetNativeData = true;
            telroLinInfo.logData();
        }
    }

    public static String getMapsPath(Context context) {
        File rootPath = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, and then an empty
        // string is returned.
        return rootPath != null ? rootPath.getAbsolutePath() : "";
    }

    public static String getCachePath(Context context) {
        File externalCachePath = context.getExternalCacheDir();
        // Falls back to the internal cache directory when no external cache is available.
        if (externalCachePath == null) {
            externalCachePath = context.getCacheDir();
        }
        return externalCachePath.getAbsolutePath();
    }
}
