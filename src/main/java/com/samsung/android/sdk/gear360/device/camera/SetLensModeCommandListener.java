/*
 * Handles the device's answer to the lens mode change command, the last step of
 * LensModeController.setLensMode. On success or on failure it first puts the lens mode state back
 * to IDLE, then reports to the caller's listener. The numeric error becomes a
 * ResponseListener.ErrorCode, and success carries no value.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.state.LensModeSettingState;
import com.samsung.android.sdk.gear360.util.Debug;

final class SetLensModeCommandListener implements CommandListener {
    /**
     * Gives access to the controller, used to reset the state, and to the caller's listener.
     */
    private SetLensModeListener parent;

    SetLensModeCommandListener(SetLensModeListener parent) {
        this.parent = parent;
    }

    @Override
    public void onFailed(int errorNum, String errorMessage) {
        Debug.error(LensModeController.TAG, "Fail " + CommandId.LENS_MODE_REQUEST_PHONE_CAMERA + " : " + errorNum
                + "-" + (errorMessage != null ? errorMessage : ""));
        // The state is reset before the caller hears of the failure, so a new set started from
        // inside the callback finds the state already IDLE.
        LensModeController.changeSettingState(parent.controller, null, LensModeSettingState.IDLE);
        if (parent.listener != null) {
            parent.listener.onFailed(ResponseListener.ErrorCode.convertFrom(errorNum), errorMessage);
        }
    }

    @Override
    public void onDataReceived(Object data) {
        Debug.debug(LensModeController.TAG, "Success " + CommandId.LENS_MODE_REQUEST_PHONE_CAMERA);
        LensModeController.changeSettingState(parent.controller, null, LensModeSettingState.IDLE);
        if (parent.listener != null) {
            // A set gives no result value, so success is reported with null.
            parent.listener.onSucceed(null);
        }
    }
}
