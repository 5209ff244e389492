/*
 * Checks the requested reset option against the supported list obtained by
 * AbstractDevice.getSupportedResetList and, if it is there, sends the reset command with the
 * option's string value. A null list, a missing option or a failed lookup each set ResetState back
 * to IDLE and fail the caller's request. A command that was sent is finished by
 * ResetCommandListener.
 */
package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.state.ResetState;
import com.samsung.android.sdk.gear360.device.data.Reset;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.List;

final class ResetSettingsListener implements ResponseListener {

    /**
     * Package-visible so ResetCommandListener can read the device, the caller and the option.
     */
    final AbstractDevice device;
    final ResponseListener listener;
    final Reset reset;

    ResetSettingsListener(AbstractDevice device, ResponseListener listener, Reset reset) {
        this.device = device;
        this.listener = listener;
        this.reset = reset;
    }

    @Override
    public void onSucceed(Object obj) {
        List<Reset> resetList = (List<Reset>) obj;

        Debug.info(device.tag, "Success getSupportedResetList()");

        if (resetList == null) {
            device.stateManager.changeState(ResetState.IDLE);

            if (listener != null) {
                listener.onFailed(ErrorCode.RESPONSE_INVALID, "getSupportedResetList is null");
            }
            return;
        } else if (!resetList.contains(reset)) {
            device.stateManager.changeState(ResetState.IDLE);

            if (listener != null) {
                listener.onFailed(ErrorCode.REQUEST_INVALID, "reset option is invalid");
            }
            return;
        }

        // ResetState stays RESETTING while the command is in flight; ResetCommandListener moves it
        // back to IDLE.
        device.connectionManager.sendMessage(device.commandFactory.createCommand(CommandId.RESET_DEVICE_SETTINGS_REQUEST_PHONE_CAMERA, new ResetCommandListener(this), reset.getValue()));
    }

    @Override
    public void onFailed(ErrorCode errorCode, String reason) {
        Debug.error(device.tag, "Failed getSupportedResetList(). Code: " + errorCode + " Message: " + (reason == null ? "" : reason));

        // A failed lookup ends the reset before any command is sent, so the state is released here
        // and the provider's error code is passed on unchanged.
        device.stateManager.changeState(ResetState.IDLE);

        if (listener != null) {
            listener.onFailed(errorCode, reason);
        }
    }
}
