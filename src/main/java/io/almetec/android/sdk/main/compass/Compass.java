package io.almetec.android.sdk.main.compass;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Heading and tilt of the phone's back camera while it is held upright (portrait). The pitch is
 * the camera's elevation above the horizon in degrees (0 level, +90 straight up, -90 straight
 * down), from gravity; the azimuth is its heading in degrees from magnetic north, reported to the
 * listener only while the pitch is within the tolerance of level.
 */
public class Compass implements SensorEventListener {

    public interface CompassListener {
        void onNewAzimuth(float azimuth);
    }

    private final SensorManager sensorManager;
    private final Sensor gravitySensor;
    private final Sensor rotationSensor;
    private final CompassListener listener;
    private final float[] gravity = new float[3];
    private final float[] rotation = new float[9];
    private final float[] remapped = new float[9];
    private final float[] orientation = new float[3];
    private int tolerancePitch = 90;
    private float lastPitch;
    private boolean started;

    public Compass(Activity activity, CompassListener listener) {
        this.listener = listener;
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor g = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        gravitySensor = g != null || sensorManager == null ? g : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        rotationSensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    }

    /**
     * Degrees from level within which headings are reported.
     */
    public void setTolerancePitch(int tolerancePitch) {
        this.tolerancePitch = tolerancePitch;
    }

    /**
     * Starting twice keeps one registration.
     */
    public void start() {
        if (started || sensorManager == null) {
            return;
        }
        started = true;
        if (gravitySensor != null) {
            sensorManager.registerListener(this, gravitySensor, SensorManager.SENSOR_DELAY_UI);
        }
        if (rotationSensor != null) {
            sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        sensorManager.unregisterListener(this);
    }

    /**
     * The pitch of the last reading; 0 before the first one.
     */
    public float getLastPitch() {
        return lastPitch;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            if (Math.abs(lastPitch) > tolerancePitch || listener == null) {
                return;
            }
            SensorManager.getRotationMatrixFromVector(rotation, event.values);
            // The camera looks along the device's -Z axis; remap so the heading is the camera's.
            SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_X, SensorManager.AXIS_Z, remapped);
            SensorManager.getOrientation(remapped, orientation);
            float azimuth = (float) Math.toDegrees(orientation[0]);
            listener.onNewAzimuth((azimuth + 360) % 360);
        } else {
            System.arraycopy(event.values, 0, gravity, 0, 3);
            double norm = Math.sqrt(gravity[0] * gravity[0] + gravity[1] * gravity[1] + gravity[2] * gravity[2]);
            if (norm > 0) {
                // Gravity read along +Z means the screen faces up and the camera looks down.
                lastPitch = (float) Math.toDegrees(Math.asin(Math.max(-1, Math.min(1, -gravity[2] / norm))));
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
