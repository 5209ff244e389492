/*
 * Takes the supported lens mode list fetched by LensModeController.setLensMode and decides whether
 * the change command may be sent. If the requested value's string is in the list, it sends
 * LENS_MODE_REQUEST_PHONE_CAMERA with that string and passes itself to SetLensModeCommandListener
 * for the reply. Otherwise, or when fetching the list fails, it puts the lens mode state back to
 * IDLE and reports the failure, so the SETTING state never stays set after the flow ends.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.state.LensModeSettingState;
import com.samsung.android.sdk.gear360.device.data.LensMode;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.List;

final class SetLensModeListener implements ResponseListener<List<String>> {
    private LensMode lensMode;
    final LensModeController controller;
    /**
     * Raw type; it holds the caller's ResponseListener<Void>, which may be null.
     */
    final ResponseListener listener;

    SetLensModeListener(LensModeController controller, LensMode lensMode, ResponseListener listener) {
        this.controller = controller;
        this.lensMode = lensMode;
        this.listener = listener;
    }

    @Override
    public void onSucceed(List<String> supportedList) {
        // The match is on the string from LensMode.getValue, so the list must hold the device's
        // raw strings and not converted values; a null list counts as not supported.
        if (supportedList == null || !supportedList.contains(lensMode.getValue())) {
            Debug.error(LensModeController.TAG,
                    "Supported lens mode list : " + supportedList + " setting value : " + lensMode.getValue());
            // The reset comes before the callback, so the caller sees the state as IDLE when it is
            // told of the failure.
            LensModeController.changeSettingState(controller, null, LensModeSettingState.IDLE);
            if (listener != null) {
                listener.onFailed(ErrorCode.REQUEST_INVALID, "lensMode is not supported");
            }
            return;
        }
        // The lens mode is sent as its raw string value, the same form that was just checked
        // against the list.
        controller.connectionManager.sendMessage(
                controller.commandFactory.createCommand(CommandId.LENS_MODE_REQUEST_PHONE_CAMERA, new SetLensModeCommandListener(this),
                        lensMode.getValue()));
    }

    @Override
    public void onFailed(ErrorCode errorCode, String errorMessage) {
        // A failure to get the list ends the flow too, so the state is reset before the provider's
        // error code and message are passed on unchanged.
        LensModeController.changeSettingState(controller, null, LensModeSettingState.IDLE);
        if (listener != null) {
            listener.onFailed(errorCode, errorMessage);
        }
    }
}
