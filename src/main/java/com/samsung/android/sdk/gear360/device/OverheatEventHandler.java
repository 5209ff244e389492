/*
 * Receives device-error events and tells the device's overheat listeners whether the camera is
 * shutting down or only warning. AbstractDevice registers one instance when the first overheat
 * listener is added and drops it when that list becomes empty.
 */
package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.connection.event.DeviceEventListener;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.ArrayList;

final class OverheatEventHandler implements DeviceEventListener {

    private AbstractDevice device;

    OverheatEventHandler(AbstractDevice device) {
        this.device = device;
    }

    @Override
    public int[] getInterestEventIdList() {
        return new int[]{CommandId.DEVICE_ERROR_UPDATE_CAMERA_PHONE.getValue()};
    }

    @Override
    public void onEventReceived(int eventId, Object... data) {
        if (eventId == CommandId.DEVICE_ERROR_UPDATE_CAMERA_PHONE.getValue()) {
            // Events with no payload are logged and dropped.
            if (data == null || data.length <= 0) {
                Debug.error(device.tag, "registerOverHeatEventListener(): DEVICE_ERROR_UPDATE_CAMERA_PHONE - Invalid data");
                return;
            }

            // The payload string is compared without regard to case, and a value other than the
            // two checked below reaches no listener.
            String overheat = (String) data[0];
            for (Device.DeviceOverheatedEventListener deviceOverheatedEventListener
                    : new ArrayList<>(device.overheatedEventListeners)) {
                if (deviceOverheatedEventListener != null) {
                    // Shutdown
                    if ("OVERHEATING_OFF".equalsIgnoreCase(overheat)) {
                        deviceOverheatedEventListener.onDeviceTurnedOff();
                    }
                    // Warning
                    else if ("OVERHEATING_WARNING".equalsIgnoreCase(overheat)) {
                        deviceOverheatedEventListener.onWarningMessageRaised();
                    }
                }
            }
        }
    }
}
