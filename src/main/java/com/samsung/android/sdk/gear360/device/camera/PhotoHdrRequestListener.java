/*
 * Completes a photo HDR change once the camera answers the PHOTO_HDR request sent by
 * PhotoHdrSetter. Both outcomes return the setting state to IDLE, then report to the caller's
 * listener if there is one.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.state.CameraSettingState;
import com.samsung.android.sdk.gear360.util.Debug;

final class PhotoHdrRequestListener implements CommandListener {
    private PhotoHdrSetter setter;

    PhotoHdrRequestListener(PhotoHdrSetter setter) {
        this.setter = setter;
    }

    @Override
    public void onFailed(int errCode, String errMsg) {
        // Logged under CameraHdrSettings.TAG, the tag shared by both HDR paths.
        Debug.error(CameraHdrSettings.TAG, "Fail " + CommandId.PHOTO_HDR_REQUEST_PHONE_CAMERA + " : "
                + errCode + "-" + (errMsg != null ? errMsg : ""));
        if (setter.settings.stateChecker != null) {
            // Passes null as the listener because the outcome is reported just below.
            setter.settings.stateChecker.changeState(null, CameraSettingState.IDLE);
        }
        if (setter.listener != null) {
            // The integer code is mapped to ErrorCode; errMsg goes through unchanged.
            setter.listener.onFailed(ResponseListener.ErrorCode.convertFrom(errCode), errMsg);
        }
    }

    @Override
    public void onDataReceived(Object o) {
        Debug.info(CameraHdrSettings.TAG, "Success " + CommandId.PHOTO_HDR_REQUEST_PHONE_CAMERA);
        if (setter.settings.stateChecker != null) {
            setter.settings.stateChecker.changeState(null, CameraSettingState.IDLE);
        }
        if (setter.listener != null) {
            // The caller's type is Void, so success carries null.
            setter.listener.onSucceed(null);
        }
    }
}
