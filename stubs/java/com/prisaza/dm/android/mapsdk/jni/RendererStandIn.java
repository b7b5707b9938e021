/*
 * Keeps all its state in the one shared instance. Features, serial lookups and saved camera states
 * all take their ids from one counter. Moves made through moveTo rewrite the camera and notify
 * every callback, while rotation, scale, direction and loaded states change the camera without
 * notifying anyone. The animated and hide flags are ignored, so every move takes effect at once.
 */
package com.prisaza.dm.android.mapsdk.jni;

import com.prisaza.dm.android.mapsdk.HDMFeature;
import com.prisaza.dm.android.mapsdk.HDMVec3;
import com.prisaza.dm.android.mapsdk.utils.UIColor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the map SDK's native renderer (NativeAPIImpl, which loads the native map core
 * libhdmmapcore that can't load on this host): NativeAPIProvider hands it out when the native
 * library is missing. It draws nothing; it keeps the camera, the level, the features added to it
 * (lines, polygons, points, spotlights) and one feature per serial asked for, answers loads with
 * onStartLoad/onFinishLoad, and tells its callbacks when the camera moves. Display and API
 * coordinates are the same here.
 */
public final class RendererStandIn implements NativeAPI {
    private static final RendererStandIn INSTANCE = new RendererStandIn();

    private final CopyOnWriteArrayList<NativeAPICallback> callbacks = new CopyOnWriteArrayList<>();
    private final Map<Long, HDMFeature> features = new HashMap<>();
    private final Map<String, Long> serials = new HashMap<>();
    private final Map<Long, double[]> states = new HashMap<>();
    /**
     * Feature ids and saved-state keys both come from this counter, so a state key never equals a
     * feature id.
     */
    private long nextId = 1;
    // x, y, level, rotation, tilt, scale, declination, minLevel, maxLevel, noTilt, flatScale
    private double[] camera = {0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0};
    private int level;

    private RendererStandIn() {
    }

    public static RendererStandIn getInstance() {
        return INSTANCE;
    }

    private synchronized long add(String type, double x, double y, double z) {
        long id = nextId++;
        features.put(id, new HDMFeature(id, type, new HDMVec3(x, y, z)));
        return id;
    }

    private void moveTo(double x, double y) {
        camera[0] = x;
        camera[1] = y;
        for (NativeAPICallback c : callbacks) c.onCameraChanged();
    }

    @Override public void setStyle(String file) {}
    @Override public void setStyle(String file, String styleName) {}

    @Override
    public void setData(String mapPath, String stylePath, String fontPath, String iconAtlasPath, String labelsAtlasPath, String routingPath, String cachePath) {
        for (NativeAPICallback c : callbacks) c.onStartLoad();
        for (NativeAPICallback c : callbacks) c.onFinishLoad();
    }

    @Override public void updateStyle() {}
    /**
     * Only the first coordinate triple is kept, as the feature's centre.
     */
    @Override public long addCustomLine(double[] c, int highlightedPart, String shaderName) { return add(shaderName, c[0], c[1], c[2]); }
    @Override public long createPolygonFeature(int type, int[] count, double[] c, String shaderName, float z, float height) { return add(shaderName, c[0], c[1], z); }
    @Override public long createLocationPoint(double x, double y, double z, String shaderName) { return add(shaderName, x, y, z); }
    @Override public synchronized void removeCustomObject(long featureId) { features.remove(featureId); }
    @Override public void highlightFeature(long id) {}
    @Override public void unHighlightFeature(long id) {}
    @Override public void selectFeature(long id) {}
    @Override public void deselectFeature(long id) {}

    @Override
    public void moveToFeatures(long[] ids, boolean animated) {
        if (ids.length > 0) moveToFeature(ids[0], animated);
    }

    @Override public void zoomInToFeatureWithId(long id, boolean hide) { moveToFeature(id, hide); }
    @Override public void zoomInToFeatureWithOriginalSerial(String serial, boolean hide) { moveToFeatureSerial(serial, hide); }

    @Override
    public void moveToFeature(long id, boolean hide) {
        double[] c = getFeatureCoordinateById(id);
        moveTo(c[0], c[1]);
    }

    @Override public void moveToFeatureWithRadius(long id, double radius, boolean useDefaultOffset) { moveToFeature(id, false); }
    @Override public void moveToPositionWithRadius(double x, double y, double z, double radius, boolean useDefaultOffset) { moveTo(x, y); }
    @Override public void moveToPositionWithBearing(double x, double y, double z, float bearing, boolean useDefaultOffset) { camera[3] = bearing; moveTo(x, y); }
    @Override public void moveToCoordinateWithRadius(double x, double y, double zoom, boolean animated) { moveTo(x, y); }

    @Override
    public synchronized double[] getFeatureCoordinateById(long featureId) {
        HDMFeature f = features.get(featureId);
        // An unknown or removed id gives zeros, so moving to it sends the camera to x 0, y 0.
        return f == null ? new double[3] : new double[]{f._center._x, f._center._y, f._center._z};
    }

    @Override public void projectionApiToDisplay(double[] input, int size) {}
    @Override public void projectionDisplayToApi(double[] input, int size) {}
    @Override public synchronized HDMFeature getFeatureWithId(long id) { return features.get(id); }
    @Override public synchronized double[] getCameraValues() { return camera.clone(); }

    @Override
    public void setCameraValues(double x, double y, double level, double rotation, double tilt, double scale, double declination, int minLevel, int maxLevel, int noTilt, boolean flatScale, boolean animated) {
        // Replaces the whole array, so its order must match the field comment above. flatScale is
        // stored as 1 or 0.
        camera = new double[]{x, y, level, rotation, tilt, scale, declination, minLevel, maxLevel, noTilt, flatScale ? 1 : 0};
        moveTo(x, y);
    }

    @Override public long[] getFeatureIdsWithSql(String sql) { return new long[0]; }
    @Override public long[] addFeaturesFrom(String filtersJson) { return new long[0]; }

    /** Each serial asked for gets a feature of its own, kept for the next ask. */
    @Override
    public synchronized long getFeatureIdFromOriginalSerial(String serial) {
        Long id = serials.get(serial);
        if (id == null) {
            id = add("feature", 0, 0, 0);
            serials.put(serial, id);
            features.get(id).setOriginalSerial(serial);
        }
        return id;
    }

    @Override public void create(int threadId) {}
    @Override public void resize(int width, int height) {}
    @Override public boolean render() { return false; }
    @Override public void destroy() {}
    @Override public void onLowMemory() {}

    @Override
    public synchronized long saveMapState() {
        long key = nextId++;
        states.put(key, camera.clone());
        return key;
    }

    /**
     * A key that was never saved, or was already erased, leaves the camera as it is. Loading never
     * calls onCameraChanged.
     */
    @Override public synchronized void loadMapState(long key) { if (states.containsKey(key)) camera = states.get(key).clone(); }
    @Override public synchronized void eraseMapState(long key) { states.remove(key); }
    @Override public void startTouch(float x, float y) {}
    @Override public void startTilt(float y) {}
    @Override public void moveTilt(float y) {}
    @Override public void handleScale(float scale) { camera[5] = scale; }
    @Override public void handleStartScale(float scale) {}
    @Override public void handleStopScale() {}
    @Override public void handleRotate(float degrees) { camera[3] = degrees; }
    @Override public void handleRotateStart(float degrees) {}
    @Override public void handleDoubleTap(float x, float y) {}

    @Override
    public void handleSingleTap(float x, float y) {
        // Taps hit no feature here: the id array is always empty, and the point is the touch point
        // with the current level.
        for (NativeAPICallback c : callbacks) c.onSingleTap(new long[0], new double[]{x, y, level});
    }

    @Override public void handleMoveTouch(float x, float y) {}

    @Override
    public void handleLongPressTap(float x, float y) {
        for (NativeAPICallback c : callbacks) c.onLongPress(new long[0], new double[]{x, y, level});
    }

    @Override public void stopTouch() {}
    @Override public void setRegion(double x1, double y1, double x2, double y2, boolean animated) { moveTo((x1 + x2) / 2, (y1 + y2) / 2); }
    @Override public void zoomToDistance(double distance, boolean animated) { camera[5] = distance; }
    @Override public void addCallback(NativeAPICallback callback) { callbacks.addIfAbsent(callback); }
    @Override public void removeCallback(NativeAPICallback callback) { callbacks.remove(callback); }
    @Override public void resetCallback(NativeAPICallback callback) { callbacks.clear(); }
    @Override public int getMinimumLevel() { return (int) camera[7]; }
    @Override public int getMaximumLevel() { return (int) camera[8]; }
    @Override public float mapFloorHeight() { return 1f; }
    @Override public void reloadMap() {}
    @Override public void stopAllCameraAnimations() {}
    @Override public void moveToPosition(double x, double y, double zoom, boolean instant) { moveTo(x, y); }
    @Override public void moveToFeatureSerial(String serial, boolean customSerial) { moveToFeature(getFeatureIdFromOriginalSerial(serial), false); }

    @Override
    public void moveToFeaturesSerials(String[] serial, boolean customSerial) {
        if (serial.length > 0) moveToFeatureSerial(serial[0], customSerial);
    }

    @Override public void setMapLabelLocale(String locale) {}
    @Override public void setFeatureAttribute(String value, String attribute, long feature) {}
    @Override public void setFeatureAttribute(String value, String attribute, String serial) {}
    @Override public void setFeatureAttribute(String value, String attribute, long feature, boolean highlight) {}
    @Override public void setFeatureAttribute(String value, String attribute, String serial, boolean customSerial) {}
    @Override public void removeFeatureAttribute(String attribute, long feature) {}
    @Override public void removeFeatureAttribute(String attribute, String serial) {}
    @Override public void removeFeatureAttribute(String attribute, long feature, boolean highlight) {}
    @Override public void removeFeatureAttribute(String attribute, String serial, boolean customSerial) {}
    @Override public void setFeatureStyle(String styleAttr, String styleValue, String customSerial, boolean useRoutingRenderer) {}
    @Override public void setGlobalAttribute(String value, String attribute, boolean useRoutingRenderer) {}
    @Override public void removeGlobalAttribute(String attribute, boolean useRoutingRenderer) {}
    @Override public void setLevel(int level) { this.level = level; }
    @Override public int getLevel() { return level; }
    @Override public void set3DMode(boolean flatMap, boolean forced) {}
    @Override public void setCameraTiltLow(double tilt) {}
    @Override public void setCameraTiltHigh(double tilt) {}
    @Override public void hideFeature(String serial, boolean useRoutingRenderer) {}
    @Override public void showFeature(String serial, boolean useRoutingRenderer) {}
    @Override public float getDistance() { return (float) camera[5]; }
    @Override public String getLocalizedFloorName(float height, String defaultLocale) { return String.valueOf((int) (height / mapFloorHeight())); }
    @Override public void projectCoordinateToScreenPoints(double[] points, int length) {}
    /**
     * The shared long id is narrowed to int. updateSpotlightCoordinate replaces the feature under
     * that id, or adds one again if it was removed.
     */
    @Override public int addSpotlight(double x, double y, double z) { return (int) add("spotlight", x, y, z); }
    @Override public void updateSpotlightAccuracyRadius(long id, float radius, boolean animate) {}

    @Override
    public synchronized void updateSpotlightCoordinate(long id, double x, double y, double z, boolean animate) {
        features.put(id, new HDMFeature(id, "spotlight", new HDMVec3(x, y, z)));
    }

    @Override
    public void updateSpotlightAttributes(long id, UIColor fillColor, UIColor borderColor, UIColor outerRingColor, boolean isDirectionVisible,
                                          UIColor directionColor, UIColor outerDirectionColor, UIColor innerDirectionColor,
                                          float directionFieldOfViewDegree, float borderWidth, float directionRadius, boolean animate,
                                          float x, float y, float z, float radius) {}

    @Override public void removeSpotlight(long id) { removeCustomObject(id); }
    @Override public long addRoutingLine(double[] points, int highlightLineSectionIndex, String shaderName) { return add(shaderName, points[0], points[1], points[2]); }
    @Override public double[] getMapCenter() { return new double[]{camera[0], camera[1]}; }
    @Override public double[] getMapBoundsUTM() { return new double[]{camera[0], camera[1], 0, 0}; }
    @Override public void setDirection(double angle, boolean animate) { camera[3] = angle; }
}
