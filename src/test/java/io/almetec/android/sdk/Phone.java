// Test helper: the phone's motion, as its rotation-vector sensor reports it to the screens, and a
// phone fresh from start with the rotator in its range.
package io.almetec.android.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import io.almetec.android.sdk.main.ble.BleController;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

public final class Phone {
    private Phone() {
    }

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Gives the phone its rotation sensor; call before the screen starts. */
    public static void withRotationSensor() {
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
    }

    /** Holds the phone upright, its camera level and turned to the compass bearing (degrees). */
    public static void hold(double bearing) {
        double w = Math.cos(Math.toRadians(-bearing) / 2), z = Math.sin(Math.toRadians(-bearing) / 2), s = Math.sqrt(0.5);
        Sensor sensor = sensors().getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[]{(float) (w * s), (float) (z * s), (float) (s * z), (float) (w * s)})
                .setTimestamp(System.nanoTime()).build());
    }

    /**
     * The app as a phone starts it, its BLE controller not yet made (an earlier test's controller
     * would outlive the test here), with Bluetooth LE and the rotator switched on in range.
     */
    public static StandInRotator withRotator() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ReflectionHelpers.setStaticField(BleController.class, "instance", null);
        return StandInRotator.switchOn();
    }
}
