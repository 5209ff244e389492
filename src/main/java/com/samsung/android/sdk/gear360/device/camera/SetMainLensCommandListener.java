/*
 * Handles the device's answer to the main lens change command, the last step of
 * MainLensController.setMainLens. On success or on failure it puts the camera setting state back
 * to IDLE through the controller's SettingStateController, if there is one, and then reports to
 * the caller's listener. The numeric error becomes a ResponseListener.ErrorCode, and success
 * carries no value.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.state.CameraSettingState;
import com.samsung.android.sdk.gear360.util.Debug;

final class SetMainLensCommandListener implements CommandListener {
    /**
     * Gives access to the controller, and through it the state controller, and to the caller's
     * listener.
     */
    private SetMainLensListener parent;

    SetMainLensCommandListener(SetMainLensListener parent) {
        this.parent = parent;
    }

    @Override
    public void onFailed(int errorNum, String errorMessage) {
        Debug.error(MainLensController.TAG, "Fail " + CommandId.MAIN_LENS_REQUEST_PHONE_CAMERA + " : " + errorNum
                + "-" + (errorMessage != null ? errorMessage : ""));
        // The state controller may be null, in which case no reset happens, matching setMainLens,
        // which then never set SETTING. The reset passes a null listener, so a refused reset is
        // not reported to the caller.
        if (this.parent.controller.settingStateController != null) {
            this.parent.controller.settingStateController.changeState(null, CameraSettingState.IDLE);
        }
        if (this.parent.listener != null) {
            this.parent.listener.onFailed(ResponseListener.ErrorCode.convertFrom(errorNum), errorMessage);
        }
    }

    @Override
    public void onDataReceived(Object data) {
        Debug.debug(MainLensController.TAG, "Success " + CommandId.MAIN_LENS_REQUEST_PHONE_CAMERA);
        // The reset comes before the success callback, so the caller can start another setting
        // change at once.
        if (this.parent.controller.settingStateController != null) {
            this.parent.controller.settingStateController.changeState(null, CameraSettingState.IDLE);
        }
        if (this.parent.listener != null) {
            // A set gives no result value, so success is reported with null.
            this.parent.listener.onSucceed(null);
        }
    }
}
