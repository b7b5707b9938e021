/*
 * Turns rotation-vector sensor events into a compass heading in degrees and hands each one to the
 * listener. The order of calls is setCompassListener, then onResume to start the sensor and
 * onPause to stop it. The rate is read only in onResume, so a rate set later has no effect until
 * the next resume.
 */
package com.prisaza.dm.android.compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The device's heading from its rotation sensor, handed to a listener in degrees from north
 * while resumed.
 */
public class CompassManager implements SensorEventListener {

    public interface CompassListener {
        void onAzimuthChanged(float angle);
    }

    private final SensorManager sensorManager;
    private CompassListener listener;
    private int rateMillis;
    /**
     * The 3×3 rotation matrix and the azimuth, pitch and roll buffers are reused for every event,
     * so no arrays are allocated per sample.
     */
    private final float[] rotation = new float[9];
    private final float[] orientation = new float[3];

    public CompassManager(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setCompassListener(CompassListener listener, int rateMillis) {
        this.listener = listener;
        this.rateMillis = rateMillis;
    }

    public void onResume() {
        // With no sensor service, or no rotation-vector sensor on the device, nothing is
        // registered and the listener is never called.
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor != null) {
            // registerListener takes the sampling period in microseconds, so the rate is
            // multiplied by 1000: 200 ms becomes 200000 µs. If setCompassListener was never
            // called, the period is 0.
            sensorManager.registerListener(this, sensor, rateMillis * 1000);
        }
    }

    public void onPause() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        SensorManager.getOrientation(rotation, orientation);
        if (listener != null) {
            // orientation[0] is the azimuth in radians, from -π to π. It comes out here as -180 to
            // 180 degrees, with 0 at north, so π/2 becomes 90.
            listener.onAzimuthChanged((float) Math.toDegrees(orientation[0]));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
