package io.almetec.android.sdk.main;

import android.content.Context;
import android.text.TextUtils;

import com.polidea.rxandroidble.RxBleClient;
import com.samsung.android.sdk.gear360.device.Device;

import io.almetec.android.sdk.R;
import io.almetec.android.sdk.main.ble.BleController;
import io.almetec.android.sdk.main.service.model.Gate;
import io.almetec.android.sdk.main.util.MyDB;
import io.almetec.android.sdk.main.util.Utils;
import io.almetec.android.sdk.str.LenSet;

/**
 * Entry point of the capture SDK. The host application calls {@link #init(Context)} once, in its
 * Application.onCreate, before any SDK screen or service runs; everything else reaches the shared
 * state through {@link #sdk()}.
 */
public class YouVRSDK {

    private static YouVRSDK sdk;

    private final Context context;
    private MyDB myDB;
    private LenSet lenset;
    private Gate gate;
    private Device device;

    private YouVRSDK(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized void init(Context context) {
        sdk = new YouVRSDK(context);
    }

    public static YouVRSDK sdk() {
        if (sdk == null) {
            throw new IllegalStateException("YouVRSDK.init(Context) has not been called");
        }
        return sdk;
    }

    /**
     * The BLE client shared with BleController, so a scan and the rotator connection use one
     * client.
     */
    public static RxBleClient getRxBleClient() {
        return BleController.getDefault().getRxBleClient();
    }

    public Context getContext() {
        return context;
    }

    public MyDB myDB() {
        if (myDB == null) {
            myDB = new MyDB(context);
        }
        return myDB;
    }

    /**
     * Loaded once from MyDB; screens change this one instance and save it back.
     */
    public LenSet lenset() {
        if (lenset == null) {
            lenset = LenSet.instance(myDB());
        }
        return lenset;
    }

    /**
     * The stored host settings, or null when none have been stored yet.
     */
    public Gate gate() {
        if (gate == null) {
            gate = Gate.get(myDB());
        }
        return gate;
    }

    /**
     * Reloads the host settings after Gate.put stored new ones.
     */
    public void reNewGate() {
        gate = Gate.get(myDB());
    }

    public boolean isOnline() {
        return Utils.isOnline(context);
    }

    /**
     * Base URL of the calibration service, ending in "/" as Retrofit requires: the "calibration"
     * host of the stored gate, or the calibration_api_endpoint setting while no gate names one.
     */
    public String getCalibrationApiEndPoint() {
        Gate gate = gate();
        String host = gate == null || TextUtils.isEmpty(gate.getCalibration())
                ? context.getString(R.string.calibration_api_endpoint) : gate.getCalibration();
        return host.endsWith("/") ? host : host + "/";
    }

    /**
     * The Gear 360 the discovery screen connected to, or null when none is connected.
     */
    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }
}
