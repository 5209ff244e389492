/*
 * Takes the supported main lens list fetched by MainLensController.setMainLens and decides whether
 * the change command may be sent. If the requested value's string is in the list, it sends
 * MAIN_LENS_REQUEST_PHONE_CAMERA with that string, and SetMainLensCommandListener handles the
 * reply. Otherwise, or when fetching the list fails, it puts the camera setting state back to IDLE
 * when a state controller exists and reports the failure. The SETTING state set before the fetch
 * is therefore cleared on each exit.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.state.CameraSettingState;
import com.samsung.android.sdk.gear360.device.data.MainLens;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.List;

final class SetMainLensListener implements ResponseListener<List<String>> {
    private MainLens mainLens;
    final MainLensController controller;
    /**
     * Raw type; it holds the caller's ResponseListener<Void>, which may be null.
     */
    final ResponseListener listener;

    SetMainLensListener(MainLensController controller, MainLens mainLens, ResponseListener listener) {
        this.controller = controller;
        this.mainLens = mainLens;
        this.listener = listener;
    }

    @Override
    public void onSucceed(List<String> supportedList) {
        // The check compares the string from MainLens.getValue with the provider's raw strings; a
        // null list is treated the same as a list without the value.
        if (supportedList == null || !supportedList.contains(mainLens.getValue())) {
            Debug.error(MainLensController.TAG,
                    "Supported main lens list : " + supportedList + " setting value : " + mainLens.getValue());
            // State changes are skipped when there is no state controller, matching setMainLens. A
            // null listener is passed, so a refused reset is only handled inside
            // SettingStateController.
            if (this.controller.settingStateController != null) {
                this.controller.settingStateController.changeState(null, CameraSettingState.IDLE);
            }
            if (this.listener != null) {
                this.listener.onFailed(ErrorCode.REQUEST_INVALID, "mainLens is not supported");
            }
            return;
        }
        // The raw string value that passed the check goes to the device as the command's argument.
        this.controller.connectionManager.sendMessage(
                this.controller.commandFactory.createCommand(CommandId.MAIN_LENS_REQUEST_PHONE_CAMERA, new SetMainLensCommandListener(this),
                        mainLens.getValue()));
    }

    @Override
    public void onFailed(ErrorCode errorCode, String errorMessage) {
        // A failure to get the list also ends the flow, so the state is reset before the
        // provider's error code and message are passed on unchanged.
        if (this.controller.settingStateController != null) {
            this.controller.settingStateController.changeState(null, CameraSettingState.IDLE);
        }
        if (this.listener != null) {
            this.listener.onFailed(errorCode, errorMessage);
        }
    }
}
