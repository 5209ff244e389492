/*
 * Listens for SHOOTING_MODE_UPDATE_CAMERA_PHONE device events, parses the mode string each one
 * carries and applies it through camera.setShootingMode. The ShootingModeEventResultListener
 * passed along notifies the camera's shooting-mode listeners once the set succeeds. If the event
 * data is missing or empty, or ShootingMode.convertFrom rejects the string, the event is logged
 * and dropped and no set is attempted.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.connection.event.DeviceEventListener;
import com.samsung.android.sdk.gear360.device.data.ShootingMode;
import com.samsung.android.sdk.gear360.util.Debug;

final class ShootingModeEventHandler implements DeviceEventListener {
    final Camera camera;

    ShootingModeEventHandler(Camera camera) {
        this.camera = camera;
    }

    @Override
    public final int[] getInterestEventIdList() {
        // Only this one event id is registered with the device event source.
        return new int[]{CommandId.SHOOTING_MODE_UPDATE_CAMERA_PHONE.getValue()};
    }

    @Override
    public final void onEventReceived(int eventId, Object... data) {
        // Ids other than the registered one are ignored.
        if (eventId == CommandId.SHOOTING_MODE_UPDATE_CAMERA_PHONE.getValue()) {
            if (data == null || data.length == 0) {
                Debug.error(this.camera.TAG, CommandId.SHOOTING_MODE_UPDATE_CAMERA_PHONE + " event data is invalid");
                return;
            }
            // The first element must be a String; any other type makes this cast throw
            // ClassCastException.
            String shootingModeString = (String) data[0];
            ShootingMode shootingMode = null;
            Debug.debug(this.camera.TAG, CommandId.SHOOTING_MODE_UPDATE_CAMERA_PHONE + " event data : " + shootingModeString);
            try {
                shootingMode = ShootingMode.convertFrom(shootingModeString);
            } catch (IllegalArgumentException e) {
                Debug.error(this.camera.TAG, CommandId.SHOOTING_MODE_UPDATE_CAMERA_PHONE + " onEventReceived : " + e.toString());
                return;
            }
            // The parsed mode goes both to the set call and to the result listener, which passes
            // it on to the shooting-mode listeners.
            this.camera.setShootingMode(new ShootingModeEventResultListener(this, shootingMode), shootingMode);
        }
    }
}
