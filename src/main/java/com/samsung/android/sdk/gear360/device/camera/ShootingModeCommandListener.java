/*
 * Handles the camera's reply to the shooting-mode change that ShootingModeSetter sends. Unlike the
 * sharpness and timer flows, it works with a StateController obtained from startChangingState.
 * Success completes the change and failure cancels it, in each case before the caller's listener
 * is told. On success the caller receives the mode read back from the reply's SettingInformation,
 * not the mode that was requested.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.data.SettingInformation;
import com.samsung.android.sdk.gear360.core.state.StateController;
import com.samsung.android.sdk.gear360.device.data.ShootingMode;
import com.samsung.android.sdk.gear360.util.Debug;

final class ShootingModeCommandListener implements CommandListener {
    private ShootingModeSetter setter;
    /**
     * May be null, so both callbacks check it before completing or cancelling the state change.
     */
    private StateController controller;

    ShootingModeCommandListener(ShootingModeSetter setter, StateController controller) {
        this.setter = setter;
        this.controller = controller;
    }

    @Override
    public final void onDataReceived (Object data) {
        SettingInformation information = (SettingInformation) data;

        Debug.debug(ShootingModeSetting.TAG, "Success - " + CommandId.SET_SHOOTING_MODE_REQUEST_PHONE_CAMERA);

        if (controller != null) {
            controller.completeChangingState();
        }

        if (setter.listener != null) {
            setter.listener.onSucceed(ShootingMode.convertFrom(information.getShootingMode()));
        }
    }

    @Override
    public final void onFailed(int errorCode, String errorMessage) {
        // The int error code is converted to ResponseListener.ErrorCode only after the pending
        // state change has been cancelled.
        Debug.debug(ShootingModeSetting.TAG, "Fail - " + CommandId.SET_SHOOTING_MODE_REQUEST_PHONE_CAMERA + "-" + (errorMessage != null ? errorMessage : ""));

        if (controller != null) {
            controller.cancelChangingState();
        }

        if (setter.listener != null) {
            setter.listener.onFailed(ResponseListener.ErrorCode.convertFrom(errorCode), errorMessage);
        }
    }
}
