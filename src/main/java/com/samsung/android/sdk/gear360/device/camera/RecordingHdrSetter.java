/*
 * Bridges the RECORDING_HDR supported-list lookup and the change for one setRecordingHdrEnabled
 * call. A successful lookup sends the request carrying the stored flag; a failed one returns the
 * state to IDLE and forwards the error unchanged.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.state.CameraSettingState;

final class RecordingHdrSetter implements ResponseListener {
    /**
     * The requested on/off value, fixed at construction.
     */
    private boolean isOn;
    final CameraHdrSettings settings;
    final ResponseListener listener;

    RecordingHdrSetter(CameraHdrSettings settings, ResponseListener listener, boolean isOn) {
        this.settings = settings;
        this.listener = listener;
        this.isOn = isOn;
    }

    // The setting is supported: send the actual HDR request to the camera.
    @Override
    public void onSucceed(Object result) {
        // The list in result is not read; only the flag is sent as the command argument.
        settings.connectionManager.sendMessage(settings.commandFactory.createCommand(CommandId.RECORDING_HDR_REQUEST_PHONE_CAMERA, new RecordingHdrRequestListener(this), isOn));
    }

    @Override
    public void onFailed(ErrorCode errCode, String errMsg) {
        // No request is sent on this path, so the state is reset here.
        if (settings.stateChecker != null) {
            settings.stateChecker.changeState(null, CameraSettingState.IDLE);
        }
        if (listener != null) {
            listener.onFailed(errCode, errMsg);
        }
    }
}
