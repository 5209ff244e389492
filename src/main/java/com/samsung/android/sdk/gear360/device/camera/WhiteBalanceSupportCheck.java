/*
 * Receives the camera's supported white balance list during setWhiteBalance and decides whether to
 * send the change. A supported value goes out as a WHITE_BALANCE_REQUEST command, answered by
 * WhiteBalanceRequestListener. Anything else ends the change with REQUEST_INVALID.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.state.CameraSettingState;
import com.samsung.android.sdk.gear360.device.data.WhiteBalance;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.List;

final class WhiteBalanceSupportCheck implements ResponseListener<List<String>> {
    /**
     * This field and settings are package-visible so that WhiteBalanceRequestListener can report
     * to the caller and reset state through this object.
     */
    final ResponseListener callback;
    final WhiteBalanceSettings settings;
    private WhiteBalance whiteBalance;

    WhiteBalanceSupportCheck(WhiteBalanceSettings whiteBalanceSettings,
                             WhiteBalance whiteBalance, ResponseListener callback) {
        this.settings = whiteBalanceSettings;
        this.whiteBalance = whiteBalance;
        this.callback = callback;
    }

    @Override
    public final void onSucceed(List<String> data) {
        List supportedList = data;
        // A null list counts as unsupported. The match compares the value's string form with the
        // strings the camera returned.
        if (supportedList == null || !supportedList.contains(this.whiteBalance.getValue())) {
            Debug.error(WhiteBalanceSettings.TAG, "Supported white balance list : " + supportedList
                    + " setting value : " + this.whiteBalance.getValue());
            // Each early exit resets the state to IDLE, because setWhiteBalance has already moved
            // it to SETTING and no command will complete to reset it.
            if (this.settings.stateGuard != null) {
                this.settings.stateGuard.changeState(null, CameraSettingState.IDLE);
            }
            if (this.callback != null) {
                this.callback.onFailed(ErrorCode.REQUEST_INVALID, "whiteBalance is not supported");
                return;
            }
            return;
        }

        this.settings.connectionManager.sendMessage(this.settings.commandFactory.createCommand(
                CommandId.WHITE_BALANCE_REQUEST_PHONE_CAMERA,
                new WhiteBalanceRequestListener(this), this.whiteBalance.getValue()));
    }

    @Override
    public final void onFailed(ErrorCode errorCode, String errorMessage) {
        if (this.settings.stateGuard != null) {
            this.settings.stateGuard.changeState(null, CameraSettingState.IDLE);
        }
        if (this.callback != null) {
            this.callback.onFailed(errorCode, errorMessage);
        }
    }
}
