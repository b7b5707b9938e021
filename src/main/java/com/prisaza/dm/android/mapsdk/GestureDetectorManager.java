/*
 * Turns raw touch events into map commands on the native API, using the gesture library's scale,
 * rotate, tap, move and shove detectors. Each detector listener checks a per-gesture enabled flag
 * and shared in-progress flags, so gestures that overlap do not send conflicting input. Pan, zoom,
 * rotate and tilt commands are sent straight from the touch callback. Single tap, double tap and
 * long press are passed to the map view's queueEvent instead. The shove listener is the only place
 * that sets tiltRotation, and it will not start while a zoom or rotation is active.
 */
package com.prisaza.dm.android.mapsdk;

import android.content.Context;
import android.view.MotionEvent;

import com.mapbox.android.gestures.AndroidGesturesManager;
import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.android.gestures.RotateGestureDetector;
import com.mapbox.android.gestures.ShoveGestureDetector;
import com.mapbox.android.gestures.StandardGestureDetector;
import com.mapbox.android.gestures.StandardScaleGestureDetector;
import com.prisaza.dm.android.mapsdk.jni.NativeAPI;
import com.prisaza.dm.android.mapsdk.jni.NativeAPIProvider;

public class GestureDetectorManager {
    private final NativeAPI api;
    private AndroidGesturesManager mGesturesManager;
    private boolean _tapEnabled = true;
    private boolean _doubleTapEnabled = true;
    private boolean _longPressEnabled = true;
    private boolean _zoomEnabled = true;
    private boolean _rotationEnabled = true;
    private boolean _tiltRotationEnabled = true;
    /**
     * These four in-progress flags are shared across the listeners. For example, onMove stops
     * panning while a zoom or rotation runs, and the scale and rotate listeners supply the touch
     * updates in its place.
     */
    private boolean _rotation = false;
    private boolean _zooming = false;
    private boolean _tiltRotation = false;
    private boolean _moving = false;

    public GestureDetectorManager(final MapView mapView) {
        Context context = mapView.getContext();
        this.api = NativeAPIProvider.getInstance();
        this.mGesturesManager = new AndroidGesturesManager(context);
        this.mGesturesManager.setStandardScaleGestureListener(new StandardScaleGestureDetector.StandardOnScaleGestureListener() {
            @Override
            public boolean onScale(StandardScaleGestureDetector standardScaleGestureDetector) {
                // When zoom is disabled, scale events are ignored and no native call is made.
                if (!GestureDetectorManager.this._zoomEnabled) {
                    return false;
                }
                float scaleFactor = standardScaleGestureDetector.getScaleFactor();
                // Scaling only reaches the native side after onScaleBegin has set zooming.
                if (!GestureDetectorManager.this._zooming) {
                    return false;
                }
                // onMove sends nothing while zooming, so the scale focal point keeps the pan touch
                // moving when a move is also in progress.
                if (GestureDetectorManager.this._moving) {
                    GestureDetectorManager.this.api.handleMoveTouch(standardScaleGestureDetector.getFocalPoint().x, standardScaleGestureDetector.getFocalPoint().y);
                }
                GestureDetectorManager.this.api.handleScale(scaleFactor);
                return false;
            }

            @Override
            public boolean onScaleBegin(StandardScaleGestureDetector standardScaleGestureDetector) {
                if (!GestureDetectorManager.this._zoomEnabled) {
                    return false;
                }
                if (GestureDetectorManager.this._moving) {
                    GestureDetectorManager.this.api.startTouch(standardScaleGestureDetector.getFocalPoint().x, standardScaleGestureDetector.getFocalPoint().y);
                }
                GestureDetectorManager.this.api.handleStartScale(standardScaleGestureDetector.getScaleFactor());
                GestureDetectorManager.this._zooming = true;
                return true;
            }

            @Override
            public void onScaleEnd(StandardScaleGestureDetector standardScaleGestureDetector, float velocityX, float velocityY) {
                // Only stops a scale this listener actually started, so a disabled or rejected
                // begin does not send a stray stop.
                if (!GestureDetectorManager.this._zooming) {
                    return;
                }
                GestureDetectorManager.this.api.handleStopScale();
                GestureDetectorManager.this._zooming = false;
            }
        });
        this.mGesturesManager.setRotateGestureListener(new RotateGestureDetector.OnRotateGestureListener() {
            @Override
            public boolean onRotate(RotateGestureDetector rotateGestureDetector, float rotationDegreesSinceLast, float rotationDegreesSinceFirst) {
                if (!GestureDetectorManager.this._rotationEnabled) {
                    return false;
                }
                // The total rotation since the gesture began is sent negated, in radians. For
                // example, 90 degrees becomes about -1.5708.
                GestureDetectorManager.this.api.handleRotate(-((float) Math.toRadians(rotationDegreesSinceFirst)));
                // With no move gesture running, the rotation focal point drives the native touch
                // position instead.
                if (!GestureDetectorManager.this._moving) {
                    GestureDetectorManager.this.api.handleMoveTouch(rotateGestureDetector.getFocalPoint().x, rotateGestureDetector.getFocalPoint().y);
                    return true;
                }
                return true;
            }

            @Override
            public boolean onRotateBegin(RotateGestureDetector rotateGestureDetector) {
                if (!GestureDetectorManager.this._rotationEnabled) {
                    return false;
                }
                // Resets tilt to 0 when rotation starts, and starts a touch if no move gesture has
                // done so.
                GestureDetectorManager.this.api.handleRotateStart(-((float) Math.toRadians(rotateGestureDetector.getDeltaSinceStart())));
                GestureDetectorManager.this.api.startTilt(0.0f);
                if (!GestureDetectorManager.this._moving) {
                    GestureDetectorManager.this.api.startTouch(rotateGestureDetector.getFocalPoint().x, rotateGestureDetector.getFocalPoint().y);
                }
                GestureDetectorManager.this._rotation = true;
                return true;
            }

            @Override
            public void onRotateEnd(RotateGestureDetector rotateGestureDetector, float velocityX, float velocityY, float angularVelocity) {
                if (!GestureDetectorManager.this._rotation) {
                    return;
                }
                // Only clears the flag; no native stop call is made for rotation.
                GestureDetectorManager.this._rotation = false;
            }
        });
        this.mGesturesManager.setStandardGestureListener(new StandardGestureDetector.SimpleStandardOnGestureListener() {
            public boolean tiltCanBeStarted = false;
            public int numTouches = 0;

            private boolean isTiltRotation(MotionEvent motionEvent) {
                // True for exactly two pointers whose vertical gap is under 5% of the view height.
                // On a 1000 px tall view, that means a gap below 50 px.
                return motionEvent.getPointerCount() == 2 && Math.abs(motionEvent.getY(0) - motionEvent.getY(1)) / ((float) mapView.getHeight()) < 0.05;
            }

            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                if (GestureDetectorManager.this._doubleTapEnabled) {
                    final float x = motionEvent.getX();
                    final float y = motionEvent.getY();
                    mapView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            GestureDetectorManager.this.api.handleDoubleTap(x, y);
                        }
                    });
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDown(MotionEvent motionEvent) {
                // Rechecks the two-finger shape only when the pointer count has changed since the
                // last down event.
                if (this.numTouches != motionEvent.getPointerCount()) {
                    this.numTouches = motionEvent.getPointerCount();
                    this.tiltCanBeStarted = isTiltRotation(motionEvent);
                }
                return super.onDown(motionEvent);
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {
                if (GestureDetectorManager.this._longPressEnabled) {
                    final float x = motionEvent.getX();
                    final float y = motionEvent.getY();
                    mapView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            GestureDetectorManager.this.api.handleLongPressTap(x, y);
                        }
                    });
                }
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                if (GestureDetectorManager.this._tapEnabled) {
                    final float x = motionEvent.getX();
                    final float y = motionEvent.getY();
                    mapView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            GestureDetectorManager.this.api.handleSingleTap(x, y);
                        }
                    });
                    return true;
                }
                return false;
            }
        });
        this.mGesturesManager.setMoveGestureListener(new MoveGestureDetector.OnMoveGestureListener() {
            @Override
            public boolean onMove(MoveGestureDetector moveGestureDetector, float distanceX, float distanceY) {
                float currentX = moveGestureDetector.getMoveObject(0).getCurrentX();
                float currentY = moveGestureDetector.getMoveObject(0).getCurrentY();
                if (!GestureDetectorManager.this._zooming && !GestureDetectorManager.this._rotation) {
                    // Any plain pan drops user tracking before the touch is moved.
                    mapView.setUserTrackingMode(MapView.HDMUserTrackingMode.HDMUserTrackingModeNone);
                    GestureDetectorManager.this.api.handleMoveTouch(currentX, currentY);
                    return true;
                }
                return true;
            }

            @Override
            public boolean onMoveBegin(MoveGestureDetector moveGestureDetector) {
                GestureDetectorManager.this._moving = true;
                GestureDetectorManager.this.api.startTouch(moveGestureDetector.getFocalPoint().x, moveGestureDetector.getFocalPoint().y);
                return true;
            }

            @Override
            public void onMoveEnd(MoveGestureDetector moveGestureDetector, float velocityX, float velocityY) {
                GestureDetectorManager.this._moving = false;
                // Also clears tiltRotation, so a shove can't stay active once the move ends.
                GestureDetectorManager.this._tiltRotation = false;
                GestureDetectorManager.this.api.stopTouch();
            }
        });
        // The move gesture starts only after the pointers travel past a 10-unit threshold, so
        // small jitters stay taps.
        this.mGesturesManager.getMoveGestureDetector().setMoveThreshold(10.0f);
        this.mGesturesManager.setShoveGestureListener(new ShoveGestureDetector.OnShoveGestureListener() {
            @Override
            public boolean onShove(ShoveGestureDetector shoveGestureDetector, float deltaPixelsSinceLast, float deltaPixelsSinceStart) {
                // Tilt changes only while a shove accepted by onShoveBegin is active.
                if (!GestureDetectorManager.this._tiltRotationEnabled || !GestureDetectorManager.this._tiltRotation) {
                    return false;
                }
                // Passes one eighth of the sum of the last step and the total shift. For example,
                // 4 px and 20 px give 3.0.
                GestureDetectorManager.this.api.moveTilt((deltaPixelsSinceLast + deltaPixelsSinceStart) * 0.125f);
                return true;
            }

            @Override
            public boolean onShoveBegin(ShoveGestureDetector shoveGestureDetector) {
                // A shove is refused while zooming or rotating, so the two-finger gestures do not
                // fight over the camera.
                if (!GestureDetectorManager.this._tiltRotationEnabled || GestureDetectorManager.this._zooming || GestureDetectorManager.this._rotation) {
                    return false;
                }
                GestureDetectorManager.this._tiltRotation = true;
                GestureDetectorManager.this.api.startTilt(shoveGestureDetector.getDeltaPixelSinceLast());
                return true;
            }

            @Override
            public void onShoveEnd(ShoveGestureDetector shoveGestureDetector, float velocityX, float velocityY) {
                if (!GestureDetectorManager.this._tiltRotationEnabled) {
                    return;
                }
                GestureDetectorManager.this._tiltRotation = false;
                // Ending a shove resets tilt through startTilt(0), the same call onRotateBegin
                // uses.
                GestureDetectorManager.this.api.startTilt(0.0f);
            }
        });
        // Caps the angle at which a two-finger drag still counts as a shove at 45 degrees.
        this.mGesturesManager.getShoveGestureDetector().setMaxShoveAngle(45.0f);
    }

    /**
     * Every touch goes through the gesture manager, which routes it to the listeners set up in the
     * constructor.
     */
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return this.mGesturesManager.onTouchEvent(motionEvent);
    }

    public void setDoubleTapEnabled(boolean enabled) {
        this._doubleTapEnabled = enabled;
    }

    public void setLongPressEnabled(boolean enabled) {
        this._longPressEnabled = enabled;
    }

    public void setRotationEnabled(boolean enabled) {
        this._rotationEnabled = enabled;
    }

    public void setTapEnabled(boolean enabled) {
        this._tapEnabled = enabled;
    }

    public void setTiltRotationEnabled(boolean enabled) {
        this._tiltRotationEnabled = enabled;
    }

    public void setZoomEnabled(boolean enabled) {
        this._zoomEnabled = enabled;
    }
}
