package com.prisaza.dm.android.mapsdk;

import com.prisaza.dm.android.mapsdk.jni.NativeAPI;
import com.prisaza.dm.android.mapsdk.utils.UIColor;

/**
 *
 * A class representing a spotlight displayed in 3D Map.
 * A spotlight is circle with to different colors and radius parameters and a side-dependent coloring option.
 * With this, a Spotlight can be highlighted when a person is behind a wall.
 * An accuracy radius is shown inside a separate circle around the spotlight.
 * By default, X-Ray functionality is disabled.
 * The default outer radius is 2.1, the default inner radius is 1.75, both given in meters.
 *
 * Once attached to the engine, a spotlight is tracked and may be modified via its set-methods.
 *
 */
public class Spotlight {

    /*
    Just a temporary copy of reference to MapView engine API
     */
    public NativeAPI api;

    /*
    Id used by ENGINE to track this spotlight
     */
    public long engineSpotlightID;

    /*
     * Utility to transform "normal" coordinates to display coordinates
     */
    public ProjectDisplayUtil projectDisplayUtil = new ProjectDisplayUtil();

    /**
     * color of the innermost ring of the Spotlight circle.
     */
    public UIColor innerColor = UIColor.valueOf(0.0f, 0.0f, 1.0f);

    /**
     * color of the outer ring of the Spotlight circle.
     */
    public UIColor outerColor = UIColor.valueOf(1.0f, 1.0f, 1.0f);

    /**
     * color of the small circle displayed inside the Spotlight circle, which indicates the positions' accuracy.
     */
    public UIColor accuracyColor = UIColor.valueOf(0.0f, 0.0f, 1.0f, 0.3f);  //by default this equals the default inner color and has 30% alpha value

    /**
     * switch that indicates whether an X-Ray section is drawn for this Spotlight or not.
     */
    public boolean enableXRay = false;

    /**
     * color of the innermost circle of the Spotlight when it is behind an object.
     */
    public UIColor innerXRayColor = UIColor.valueOf(0.0f,0.0f,0.0f);

    /**
     * color of the outer ring of the Spotlight when it is behind an object.
     */
    public UIColor outerXRayColor = UIColor.valueOf(0.0f,0.0f,0.0f);

    /**
     * color of the small circle displayed inside the Spotlight circle when it is behind an object, which indicates the positions' accuracy.
     */
    public UIColor accuracyXRayColor = UIColor.valueOf(0.0f,0.0f,0.0f);

    /**
     * radius of the small circle displayed inside the Spotlight circle, which indicates the positions' accuracy.
     */
    public float accuracyRadius = 0;

    /**
     * radius of the innermost ring of the Spotlight circle.
     */
    public float innerRadius = 1.75f;

    /**
     * radius of the outer ring of the Spotlight circle.
     */
    public float outerRadius = 2.1f;

    /**
     * switch that indicates whether the size of the Spotlight depends on the camera zoom level or not.
     * this means basically that the spotlight will have an absolute size in world coordinates.
     * this option is also useful to achieve larger sized spotlights at wide zoom levels, while keeping a smaller appearance when zooming to nearby positions.
     */
    public boolean enableCameraScale = false;

    /**
     * in combination with {@link #enableCameraScale}, this value defines the camera zoom level below this Spotlight is not scaled.
     * a rough explanation: camera altitude (meters over ground) * zoom factor.
     */
    public float cameraMinScale = 0.0f;

    /**
     * in combination with {@link #enableCameraScale}, this value defines the camera zoom level above this Spotlight is not scaled.
     * a rough explanation: camera altitude (meters over ground) * zoom factor.
     */
    public float cameraMaxScale = 9999999f;

    /*
    Factor to increase translucency on Spotlight circles when looked above
     */
    public float aboveLevelVisibilityFactor = 1.0f;

    /*
    Factor to increase translucency on Spotlight xray (GL_DEPTH_TEST off) on Spotlight circles
     */
    public float xRayVisibilityFactor = 1.0f;

    /**
     * Stored in API coordinates; only the engine receives the projected display coordinate.
     */
    public HDMVec3 coordinate;

    /**
     * Constructor for a Spotlight Object, position of Spotlight circle origin is given as HDMVec3 geo coordinate.
     * @param position initial geo position of Spotlight circle origin.
     */
    public Spotlight(final HDMVec3 position) {
        // The engine is not told about the position here; that happens when the spotlight is added
        // through the map.
        this.coordinate = position;
    }

    /**
     * Sends every attribute at once. It does nothing while api is null, so a spotlight that is not
     * yet attached keeps its values only locally.
     */
    private void updateSpotlightAttributes() {
        if (api != null) {
            api.updateSpotlightAttributes(engineSpotlightID,
                    innerColor,outerColor,accuracyColor,
                    enableXRay,
                    innerXRayColor,outerXRayColor,accuracyXRayColor,
                    accuracyRadius,innerRadius,outerRadius,
                    enableCameraScale,cameraMinScale,cameraMaxScale,
                    aboveLevelVisibilityFactor,xRayVisibilityFactor);
        }
    }

    public float getAboveLevelVisibilityFactor() {
        return aboveLevelVisibilityFactor;
    }

    public UIColor getAccuracyColor() {
        return accuracyColor;
    }

    public float getAccuracyRadius() {
        return accuracyRadius;
    }

    public UIColor getAccuracyXRayColor() {
        return accuracyXRayColor;
    }

    public float getCameraMaxScale() {
        return cameraMaxScale;
    }

    public float getCameraMinScale() {
        return cameraMinScale;
    }

    public long getEngineSpotlightID() {
        return engineSpotlightID;
    }

    public UIColor getInnerColor() {
        return innerColor;
    }

    public float getInnerRadius() {
        return innerRadius;
    }

    public UIColor getInnerXRayColor() {
        return innerXRayColor;
    }

    public UIColor getOuterColor() {
        return outerColor;
    }

    public float getOuterRadius() {
        return outerRadius;
    }

    public UIColor getOuterXRayColor() {
        return outerXRayColor;
    }

    public boolean isEnableCameraScale() {
        return enableCameraScale;
    }

    public boolean isEnableXRay() {
        return enableXRay;
    }

    /**
     * Setter for {@link #aboveLevelVisibilityFactor}
     * @param aboveLevelVisibilityFactor factor
     */
    public void setAboveLevelVisibilityFactor(float aboveLevelVisibilityFactor) {
        this.aboveLevelVisibilityFactor = aboveLevelVisibilityFactor;
        updateSpotlightAttributes();
    }

    /**
     * Setter for {@link #accuracyColor}
     * @param accuracyColor color
     */
    public void setAccuracyColor(UIColor accuracyColor) {
        // The engine is told about this change when this setter calls
        // updateSpotlightAttributes.
        this.accuracyColor = accuracyColor;
        updateSpotlightAttributes();
    }

    /**
     * Setter for {@link #accuracyRadius}
     * @param accuracyRadius accuracy radius in meters
     * @param enableAnimation if true, the Spotlight engine will animate the resizing process
     */
    public void setAccuracyRadius(float accuracyRadius, boolean enableAnimation) {
        this.accuracyRadius = accuracyRadius;
        if (api != null) {
            // Only the radius is sent here, through its own call, so the change can be animated.
            api.updateSpotlightAccuracyRadius(engineSpotlightID,accuracyRadius,enableAnimation);
        }
    }

    /**
     * Setter for {@link #accuracyXRayColor}
     * @param accuracyXRayColor color
     */
    public void setAccuracyXRayColor(UIColor accuracyXRayColor) {
        this.accuracyXRayColor = accuracyXRayColor;
        updateSpotlightAttributes();
    }

    /**
     * Setter for {@link #cameraMaxScale}
     * @param cameraMaxScale camera max scale
     */
    public void setCameraMaxScale(float cameraMaxScale) {
        this.cameraMaxScale = cameraMaxScale;
        updateSpotlightAttributes();
    }

    /**
     * Setter for {@link #cameraMinScale}
     * @param cameraMinScale camera min scale
     */
    public void setCameraMinScale(float cameraMinScale) {
        this.cameraMinScale = cameraMinScale;
        updateSpotlightAttributes();
    }

    /**
     * Setter for POI coordinate (x,y,z) => (latitude,longitude,altitude)
     * this method calls the underlying engine, if spotlight is added to the map.
     *
     * @param position the new position of the spotlight
     * @param animate if set, the position change will be rendered seamlessly.
     */
    public void setCoordinate(HDMVec3 position, boolean animate) {
        this.coordinate = position;
        // Projection runs even when api is null; projecting a null position returns null, and then
        // the proj fields are read only when api is non-null.
        HDMVec3 proj = projectDisplayUtil.projectApiToDisplayCoordinate(position);
        if (api != null) {
            api.updateSpotlightCoordinate(engineSpotlightID,proj._x,proj._y,proj._z,animate);
        }
    }

    /**
     * Setter for {@link #enableCameraScale}
     * @param enableCameraScale enabled flag
     */
    public void setEnableCameraScale(boolean enableCameraScale) {
        this.enableCameraScale = enableCameraScale;
        updateSpotlightAttributes();
    }

    /**
     * Setter for {@link #enableXRay}
     * @param enableXRay the new value
     */
    public void setEnableXRay(boolean enableXRay) {
        this.enableXRay = enableXRay;
        updateSpotlightAttributes();
    }

    /**
     * Setter for {@link #engineSpotlightID}
     * @param newId the new ID
     */
    public void setEngineSpotlightID(long newId) {
        // The full attribute set is pushed under the new ID, so values set before attaching reach
        // the engine.
        this.engineSpotlightID = newId;
        updateSpotlightAttributes();
    }

    /**
     * Setter for {@link #innerColor}
     * @param innerColor UIColor object
     */
    public void setInnerColor(UIColor innerColor) {
        // The engine is told about this change when this setter pushes all attributes.
        this.innerColor = innerColor;
        updateSpotlightAttributes();
    }

    /**
     * Setter for {@link #innerRadius}
     * @param innerRadius radius in meters
     */
    public void setInnerRadius(float innerRadius) {
        this.innerRadius = innerRadius;
        updateSpotlightAttributes();
    }

    /**
     * Setter for {@link #innerXRayColor}
     * @param innerXRayColor the new color
     */
    public void setInnerXRayColor(UIColor innerXRayColor) {
        this.innerXRayColor = innerXRayColor;
        updateSpotlightAttributes();
    }

    /**
     * Setter for {@link #outerColor}
     * @param outerColor color
     */
    public void setOuterColor(UIColor outerColor) {
        // The engine is told about this change when this setter pushes all attributes.
        this.outerColor = outerColor;
        updateSpotlightAttributes();
    }

    /**
     * Setter for {@link #outerRadius}
     * @param outerRadius the new radius
     */
    public void setOuterRadius(float outerRadius) {
        this.outerRadius = outerRadius;
        updateSpotlightAttributes();
    }

    /**
     * Setter for {@link #outerXRayColor}
     * @param outerXRayColor the color
     */
    public void setOuterXRayColor(UIColor outerXRayColor) {
        this.outerXRayColor = outerXRayColor;
        updateSpotlightAttributes();
    }

    /**
     * Setter for {@link #xRayVisibilityFactor}
     * @param xRayVisibilityFactor the factor
     */
    public void setXRayVisibilityFactor(float xRayVisibilityFactor) {
        this.xRayVisibilityFactor = xRayVisibilityFactor;
        updateSpotlightAttributes();
    }
}
