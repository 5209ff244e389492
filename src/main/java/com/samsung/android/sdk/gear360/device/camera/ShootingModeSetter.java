/*
 * Checks a requested shooting mode against the camera's supported list. If the mode is listed, it
 * opens a state change toward the matching ShootingState and sends the set command. No state is
 * changed before the list arrives, so the not-supported and list-failure paths report to the
 * caller without touching state. The StateController returned by the state manager is handed to
 * ShootingModeCommandListener, which completes or cancels it.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.state.ShootingState;
import com.samsung.android.sdk.gear360.core.state.StateController;
import com.samsung.android.sdk.gear360.device.data.ShootingMode;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.List;

final class ShootingModeSetter
        implements ResponseListener {
    private ShootingModeSetting owner;
    /**
     * Package-visible so ShootingModeCommandListener can report through it.
     */
    final ResponseListener listener;
    private ShootingMode mode;

    ShootingModeSetter(ShootingModeSetting server, ShootingMode mode, ResponseListener listener) {
        this.owner = server;
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    public final void onSucceed(Object data) {
        List supportedShootingModeList = (List) data;

        if (supportedShootingModeList != null && supportedShootingModeList.contains(mode.getValue())) {
            try {
                // startChangingState signals a refused transition with IllegalStateException. That
                // becomes STATE_IMPROPER for the caller, and no command is sent.
                StateController controller = owner.stateManager.startChangingState(ShootingState.convertFrom(mode.getValue()));
                owner.connectionManager.sendMessage(owner.commandFactory.createCommand(CommandId.SET_SHOOTING_MODE_REQUEST_PHONE_CAMERA, new ShootingModeCommandListener(this, controller), mode.getValue()));
            } catch (IllegalStateException exception) {
                if (listener != null) {
                    listener.onFailed(ErrorCode.STATE_IMPROPER, exception.getMessage());
                }
            }
            return;
        }

        if (listener != null) {
            listener.onFailed(ErrorCode.REQUEST_INVALID, "shootingMode is not supported");
        }
    }

    @Override
    public final void onFailed(ErrorCode errorCode, String errorMessage) {
        Debug.debug(ShootingModeSetting.TAG, "Fail - " + errorCode + "-" + (errorMessage != null ? errorMessage : ""));
        if (listener != null) {
            listener.onFailed(errorCode, errorMessage);
        }
    }
}
