/*
 * Bridges the PHOTO_HDR supported-list lookup and the actual change for one setPhotoHdrEnabled
 * call. On lookup success it sends the request with the stored flag; on lookup failure it returns
 * the state to IDLE and forwards the error.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.state.CameraSettingState;

final class PhotoHdrSetter implements ResponseListener {
    /**
     * The requested on/off value, fixed at construction.
     */
    private boolean isOn;
    final CameraHdrSettings settings;
    final ResponseListener listener;

    PhotoHdrSetter(CameraHdrSettings settings, ResponseListener listener, boolean isOn) {
        this.settings = settings;
        this.listener = listener;
        this.isOn = isOn;
    }

    // The setting is supported: send the actual HDR request to the camera.
    @Override
    public void onSucceed(Object result) {
        // The result list is not inspected; the boolean goes into the command as its argument.
        settings.connectionManager.sendMessage(settings.commandFactory.createCommand(CommandId.PHOTO_HDR_REQUEST_PHONE_CAMERA, new PhotoHdrRequestListener(this), isOn));
    }

    @Override
    public void onFailed(ErrorCode errCode, String errMsg) {
        // No request is sent on this path, so this is the only place the state is set back to
        // IDLE.
        if (settings.stateChecker != null) {
            settings.stateChecker.changeState(null, CameraSettingState.IDLE);
        }
        if (listener != null) {
            listener.onFailed(errCode, errMsg);
        }
    }
}
