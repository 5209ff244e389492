/*
 * Handles the camera's reply to the sharpness request that SharpnessSetter sends, the last step of
 * SharpnessSetting.setSharpness. Whether the reply succeeds or fails, it first puts the owning
 * setting's state back to IDLE, which releases the SETTING state taken at the start. Only then
 * does it report to the caller's listener, and a success carries null data.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.state.CameraSettingState;
import com.samsung.android.sdk.gear360.util.Debug;

final class SharpnessCommandListener
        implements CommandListener {

    private SharpnessSetter setter;

    SharpnessCommandListener(SharpnessSetter setter) {
        this.setter = setter;
    }

    @Override
    public final void onFailed(int errorCode, String errorMessage) {
        // Device error codes arrive here as ints. They are logged as received and converted to
        // ResponseListener.ErrorCode only for the caller.
        Debug.error(SharpnessSetting.TAG, "Fail " + CommandId.SHARPNESS_REQUEST_PHONE_CAMERA + " : " + errorCode + "-" + (errorMessage != null ? errorMessage : ""));

        if (setter.owner.stateManager != null) {
            setter.owner.stateManager.changeState(null, CameraSettingState.IDLE);
        }

        if (setter.listener != null) {
            setter.listener.onFailed(ResponseListener.ErrorCode.convertFrom(errorCode), errorMessage);
        }
    }

    @Override
    public final void onDataReceived(Object data) {
        Debug.debug(SharpnessSetting.TAG, "Success " + CommandId.SHARPNESS_REQUEST_PHONE_CAMERA);

        if (setter.owner.stateManager != null) {
            setter.owner.stateManager.changeState(null, CameraSettingState.IDLE);
        }

        if (setter.listener != null) {
            setter.listener.onSucceed(null);
        }
    }
}
