/*
 * Serves as the success hook of the recording shooting-mode check. After the controller confirms
 * that the mode is a video, time-lapse or looping type the device supports, it requests the
 * device's current camera settings. It routes the reply to a RecordingResolutionInfoListener that
 * wraps itself. The mode, lens count and caller listener fields are what that reply handler reads.
 * A failed check is logged and forwarded unchanged.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.device.data.LensCount;
import com.samsung.android.sdk.gear360.device.data.ShootingMode;
import com.samsung.android.sdk.gear360.util.Debug;

final class RecordingResolutionCheckListener implements ResponseListener {
    final ShootingMode mode;
    final LensCount count;
    final ResponseListener listener;
    private ResolutionController controller;

    RecordingResolutionCheckListener(ResolutionController controller, ShootingMode mode,
                                              LensCount count,
                                              ResponseListener listener) {
        this.controller = controller;
        this.mode = mode;
        this.count = count;
        this.listener = listener;
    }

    @Override
    public void onFailed(ErrorCode errorCode, String errorMessage) {
        Debug.error(ResolutionController.TAG, "Fail checkPreConditionResolution - " + errorCode + ":" + (errorMessage != null ? errorMessage : ""));
        if (this.listener != null) {
            this.listener.onFailed(errorCode, errorMessage);
        }
    }

    @Override
    public void onSucceed(Object data) {
        controller.connectionManager.sendMessage(controller.commandFactory.createCommand(CommandId.GET_SETTING_INFORMATION_PHONE_CAMERA, new RecordingResolutionInfoListener(this)));
    }
}
