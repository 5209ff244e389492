/*
 * Declares what a connected camera offers: name, address and firmware getters, accessors for its
 * components, add and remove pairs for three event listener types, and requests whose results come
 * back later through a ResponseListener instead of a return value. Callers must keep their
 * listener registered until its callback arrives.
 */
package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.device.camera.Camera;
import com.samsung.android.sdk.gear360.device.data.BatteryInformation;
import com.samsung.android.sdk.gear360.device.data.Reset;
import com.samsung.android.sdk.gear360.device.data.StorageInformation;

import java.util.List;

/**
 * A Gear 360 camera handed out by {@link ConnectionManager}. Its components (camera, file manager,
 * setting and video player) are available once the device is connected.
 */
public interface Device {

    /**
     * Told once when the connection to the device closes.
     */
    interface ConnectionStatusListener {
        void onClosed();
    }

    /**
     * Registered through addBatteryEventListener and dropped through removeBatteryEventListener.
     * The level and the charging status are reported by separate callbacks.
     */
    interface BatteryEventListener {
        void onBatteryLevelChanged(int batteryLevel);

        void onChargingStatusChanged(BatteryInformation.BatteryStatus batteryStatus);
    }

    /**
     * Registered through addOverheatedEventListener. A raised warning and the device turning off
     * are reported by separate callbacks.
     */
    interface DeviceOverheatedEventListener {
        void onDeviceTurnedOff();

        void onWarningMessageRaised();
    }

    String getName();

    String getPairedAddress();

    boolean isPaired();

    boolean isConnected();

    Camera getCamera();

    FileManager getFileManager();

    Setting getSetting();

    VideoPlayer getVideoPlayer();

    String getModelName();

    String getSerialNumber();

    String getFirmwareVersion();

    void addConnectionStatusListener(ConnectionStatusListener connectionStatusListener);

    void removeConnectionStatusListener(ConnectionStatusListener connectionStatusListener);

    void addOverheatedEventListener(DeviceOverheatedEventListener deviceOverheatedEventListener);

    void removeOverheatedEventListener(DeviceOverheatedEventListener deviceOverheatedEventListener);

    void addBatteryEventListener(BatteryEventListener batteryEventListener);

    void removeBatteryEventListener(BatteryEventListener batteryEventListener);

    void removeAllEventListener();

    /**
     * Each request here returns at once. The answer arrives on the given listener, and the Void
     * ones only signal success or failure.
     */
    void getBatteryInformation(ResponseListener<BatteryInformation> listener);

    void getStorageInformation(ResponseListener<StorageInformation> listener);

    void resetSettings(ResponseListener<Void> listener, Reset resetOption);

    void formatStorage(ResponseListener<Void> listener);

    void getSupportedResetList(ResponseListener<List<Reset>> listener);
}
