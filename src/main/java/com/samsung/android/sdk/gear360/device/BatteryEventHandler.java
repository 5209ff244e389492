/*
 * Receives battery level and charging status events from the connection manager and forwards them
 * to the device's battery listeners. AbstractDevice creates and registers one instance when the
 * first battery listener is added and unregisters it when that list becomes empty.
 */
package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.connection.event.DeviceEventListener;
import com.samsung.android.sdk.gear360.device.data.BatteryInformation;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.ArrayList;

final class BatteryEventHandler implements DeviceEventListener {

    private AbstractDevice device;

    BatteryEventHandler(AbstractDevice device) {
        this.device = device;
    }

    @Override
    public int[] getInterestEventIdList() {
        // The two event ids this handler asks the connection manager for.
        return new int[]{CommandId.BATTERY_LEVEL_UPDATE_CAMERA_PHONE.getValue()
                , CommandId.CHARGING_STATUS_UPDATE_CAMERA_PHONE.getValue()};
    }

    @Override
    public void onEventReceived(int eventId, Object... data) {
        if (eventId == CommandId.BATTERY_LEVEL_UPDATE_CAMERA_PHONE.getValue()) {
            // Events with no payload are logged and dropped.
            if (data == null || data.length <= 0) {
                Debug.error(device.tag, "registerDeviceEventListener(): BATTERY_LEVEL_UPDATE_CAMERA_PHONE - Invalid data");
                return;
            }

            int batteryLevel;
            try {
                // The level arrives as a string in data[0]; for example "57" becomes 57, while a
                // non-numeric string is logged and no listener is called.
                batteryLevel = Integer.parseInt((String) data[0]);
            } catch (NumberFormatException ex) {
                Debug.error(device.tag, "registerDeviceEventListener(): BATTERY_LEVEL_UPDATE_CAMERA_PHONE - " + ex.toString());
                return;
            }

            for (Device.BatteryEventListener batteryEventListener
                    : new ArrayList<>(device.batteryEventListeners)) {
                if (batteryEventListener != null) {
                    batteryEventListener.onBatteryLevelChanged(batteryLevel);
                }
            }
        } else if (eventId == CommandId.CHARGING_STATUS_UPDATE_CAMERA_PHONE.getValue()) {
            if (data == null || data.length <= 0) {
                Debug.error(device.tag, "registerDeviceEventListener(): CHARGING_STATUS_UPDATE_CAMERA_PHONE - Invalid data");
                return;
            }

            String chargingStatus = (String) data[0];
            BatteryInformation.BatteryStatus batteryStatus;
            try {
                // An unrecognised status string is logged and no listener is called.
                batteryStatus = BatteryInformation.BatteryStatus.convertFrom(chargingStatus);
            } catch (IllegalArgumentException ex) {
                Debug.error(device.tag, "registerDeviceEventListener(): CHARGING_STATUS_UPDATE_CAMERA_PHONE - " + ex.toString());
                return;
            }

            for (Device.BatteryEventListener batteryEventListener
                    : new ArrayList<>(device.batteryEventListeners)) {
                if (batteryEventListener != null) {
                    batteryEventListener.onChargingStatusChanged(batteryStatus);
                }
            }
        }
    }
}
