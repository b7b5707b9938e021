/*
 * Declares the operations through which the SDK drives the native map: loading data and styles,
 * the create, resize, render and destroy lifecycle, forwarding touch gestures, moving the camera,
 * querying and decorating features, spotlights and routing lines. NativeAPIProvider.getInstance
 * hands out an implementation, and RouteInitTask reads mapFloorHeight from it once the callback
 * reports native initialization. Features are addressed either by a long id or by a String serial.
 */
package com.prisaza.dm.android.mapsdk.jni;

import com.prisaza.dm.android.mapsdk.HDMFeature;
import com.prisaza.dm.android.mapsdk.utils.UIColor;

/**
 * The Native SDK API, provides a way for us to interact with the map and render it.
 * This class is instantiated through {@link NativeAPIProvider#getInstance()}
 */
public interface NativeAPI {
    void setStyle(String file);

    void setStyle(String file, String styleName);

    /**
     * Takes seven path strings positionally; since all share the String type, swapping two still
     * compiles, so argument order must match the declaration.
     */
    void setData(String mapPath, String stylePath, String fontPath, String iconAtlasPath, String labelsAtlasPath, String routingPath, String cachePath);

    void updateStyle();

    /**
     * addCustomLine, createPolygonFeature and createLocationPoint each return a long, the same
     * type removeCustomObject accepts.
     */
    long addCustomLine(double[] coordinates, int highlightedPart, String shaderName);

    long createPolygonFeature(int type, int[] count, double[] coordinates, String shaderName, float z, float height);

    long createLocationPoint(double x, double y, double z, String shaderName);

    void removeCustomObject(long featureId);

    void highlightFeature(long id);

    void unHighlightFeature(long id);

    void selectFeature(long id);

    void deselectFeature(long id);

    void moveToFeatures(long[] ids, boolean animated);

    void zoomInToFeatureWithId(long id, boolean hide);

    void zoomInToFeatureWithOriginalSerial(String serial, boolean hide);

    void moveToFeature(long id, boolean hide);

    void moveToFeatureWithRadius(long id, double radius, boolean useDefaultOffset);

    void moveToPositionWithRadius(double x, double y, double z, double radius, boolean useDefaultOffset);

    /**
     * Unlike moveToPositionWithRadius, the radius here is a float, so a double argument needs an
     * explicit cast.
     */
    void moveToPositionWithBearing(double x, double y, double z, float radius, boolean useDefaultOffset);

    void moveToCoordinateWithRadius(double x, double y, double zoom, boolean animated);

    double[] getFeatureCoordinateById(long featureId);

    /**
     * Both projection methods return void, so any converted values can only reach the caller
     * through the array passed in; size is given separately from the array's length.
     */
    void projectionApiToDisplay(double[] input, int size);

    void projectionDisplayToApi(double[] input, int size);

    HDMFeature getFeatureWithId(long id);

    double[] getCameraValues();

    /**
     * Twelve positional parameters: seven doubles, then three ints and two booleans; a swapped
     * pair of doubles still compiles.
     */
    void setCameraValues(double x, double y, double level, double rotation, double tilt, double scale, double declination, int minLevel, int maxLevel, int noTilt, boolean flatScale, boolean animated);

    long[] getFeatureIdsWithSql(String sql);

    long[] addFeaturesFrom(String filtersJson);

    long getFeatureIdFromOriginalSerial(String serial);

    void create(int threadId);

    void resize(int width, int height);

    boolean render();

    void destroy();

    void onLowMemory();

    /**
     * The long returned here is the same type loadMapState and eraseMapState take as their key.
     */
    long saveMapState();

    void loadMapState(long key);

    void eraseMapState(long key);

    void startTouch(float x, float y);

    void startTilt(float y);

    void moveTilt(float y);

    void handleScale(float scale);

    void handleStartScale(float scale);

    void handleStopScale();

    void handleRotate(float degrees);

    void handleRotateStart(float degrees);

    void handleDoubleTap(float x, float y);

    void handleSingleTap(float x, float y);

    void handleMoveTouch(float x, float y);

    void handleLongPressTap(float x, float y);

    void stopTouch();

    void setRegion(double x1, double y1, double x2, double y2, boolean animated);

    void zoomToDistance(final double distance, final boolean animated);

    /**
     * All three callback methods take a NativeAPICallback, whose load, tap, long-press and
     * camera-change methods are described in that interface.
     */
    void addCallback(NativeAPICallback callback);

    void removeCallback(NativeAPICallback callback);

    void resetCallback(NativeAPICallback callback);

    int getMinimumLevel();

    int getMaximumLevel();

    float mapFloorHeight();

    void reloadMap();

    void stopAllCameraAnimations();

    void moveToPosition(double x, double y, double zoom, boolean instant);

    void moveToFeatureSerial(String serial, boolean customSerial);

    void moveToFeaturesSerials(String[] serial, boolean customSerial);

    void setMapLabelLocale(String locale);

    /**
     * Four overloads differ by target type and an optional boolean; an int argument widens to the
     * long forms, while a String serial, or a null third argument, selects a String form.
     */
    void setFeatureAttribute(String value, String attribute, long feature);

    void setFeatureAttribute(String value, String attribute, String serial);

    void setFeatureAttribute(String value, String attribute, long feature, boolean highlight);

    void setFeatureAttribute(String value, String attribute, String serial, boolean customSerial);

    void removeFeatureAttribute(String attribute, long feature);

    void removeFeatureAttribute(String attribute, String serial);

    void removeFeatureAttribute(String attribute, long feature, boolean highlight);

    void removeFeatureAttribute(String attribute, String serial, boolean customSerial);

    void setFeatureStyle(String styleAttr, String styleValue, String customSerial, boolean useRoutingRenderer);

    void setGlobalAttribute(String value, String attribute, boolean useRoutingRenderer);

    void removeGlobalAttribute(String attribute, boolean useRoutingRenderer);

    void setLevel(int level);

    int getLevel();

    void set3DMode(boolean flatMap, boolean forced);

    void setCameraTiltLow(double tilt);

    void setCameraTiltHigh(double tilt);

    void hideFeature(String serial, boolean useRoutingRenderer);

    void showFeature(String serial, boolean useRoutingRenderer);

    float getDistance();

    String getLocalizedFloorName(float height, String defaultLocale);

    void projectCoordinateToScreenPoints(double[] points, int length);

    /**
     * Returns an int, while the update and remove methods take a long id; passing the int widens
     * implicitly, as in 42 becoming 42L.
     */
    int addSpotlight(double x, double y, double z);

    void updateSpotlightAccuracyRadius(long id, float radius, boolean animate);

    void updateSpotlightCoordinate(long id, double x, double y, double z, boolean animate);

    /**
     * Sixteen positional parameters: a long id, six UIColor values, two booleans and seven floats;
     * same-typed neighbours such as x, y and z can be swapped without a compile error.
     */
    void updateSpotlightAttributes(long id,
                                   UIColor fillColor,
                                   UIColor borderColor,
                                   UIColor outerRingColor,
                                   boolean isDirectionVisible,
                                   UIColor directionColor,
                                   UIColor outerDirectionColor,
                                   UIColor innerDirectionColor,
                                   float directionFieldOfViewDegree,
                                   float borderWidth,
                                   float directionRadius,
                                   boolean animate,
                                   float x,
                                   float y,
                                   float z,
                                   float radius);

    void removeSpotlight(long id);

    long addRoutingLine(double[] points, int highlightLineSectionIndex, String shaderName);

    double[] getMapCenter();

    double[] getMapBoundsUTM();

    void setDirection(double angle, boolean animate);
}
