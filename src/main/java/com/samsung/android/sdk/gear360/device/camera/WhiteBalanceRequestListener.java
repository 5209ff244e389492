/*
 * Reports the outcome of the white balance command that WhiteBalanceSupportCheck sends. On either
 * outcome it logs, asks the shared state controller to return to IDLE, and then answers the
 * caller's listener.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.state.CameraSettingState;
import com.samsung.android.sdk.gear360.util.Debug;

final class WhiteBalanceRequestListener implements CommandListener {
    /**
     * This is the check that sent the command. Its settings supply the state controller, and its
     * callback is the caller's listener.
     */
    private WhiteBalanceSupportCheck owner;

    WhiteBalanceRequestListener(WhiteBalanceSupportCheck whiteBalanceSupportCheck) {
        this.owner = whiteBalanceSupportCheck;
    }

    @Override
    public final void onFailed(int errorCode, String errorMessage) {
        Debug.debug(WhiteBalanceSettings.TAG, "Fail " + CommandId.WHITE_BALANCE_REQUEST_PHONE_CAMERA + " : "
                + errorCode + "-" + (errorMessage != null ? errorMessage : ""));
        // The IDLE request is made before the callback runs, so it has already been issued by the
        // time the caller hears of the failure.
        if (this.owner.settings.stateGuard != null) {
            this.owner.settings.stateGuard.changeState(null, CameraSettingState.IDLE);
        }
        if (this.owner.callback != null) {
            // The integer code is mapped through ErrorCode.convertFrom, and the message is passed
            // on as received, even when it is null.
            this.owner.callback.onFailed(ResponseListener.ErrorCode.convertFrom(errorCode), errorMessage);
        }
    }

    @Override
    public final void onDataReceived(Object data) {
        Debug.debug(WhiteBalanceSettings.TAG, "Success " + CommandId.WHITE_BALANCE_REQUEST_PHONE_CAMERA);
        if (this.owner.settings.stateGuard != null) {
            this.owner.settings.stateGuard.changeState(null, CameraSettingState.IDLE);
        }
        if (this.owner.callback != null) {
            // The reply data is not used; success is reported with null to fit the Void listener
            // that setWhiteBalance takes.
            this.owner.callback.onSucceed(null);
        }
    }
}
