/*
 * Completes a recording HDR change once the camera answers the RECORDING_HDR request sent by
 * RecordingHdrSetter. Success and failure both set the state back to IDLE before the caller's
 * listener, if any, hears the result.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.state.CameraSettingState;
import com.samsung.android.sdk.gear360.util.Debug;

final class RecordingHdrRequestListener implements CommandListener {
    private RecordingHdrSetter setter;

    RecordingHdrRequestListener(RecordingHdrSetter setter) {
        this.setter = setter;
    }

    @Override
    public void onFailed(int errCode, String errMsg) {
        // Uses the HDR tag from CameraHdrSettings; a null errMsg is shown as empty text only in
        // the log.
        Debug.error(CameraHdrSettings.TAG, "Fail " + CommandId.RECORDING_HDR_REQUEST_PHONE_CAMERA + " : "
                + errCode + "-" + (errMsg != null ? errMsg : ""));
        if (setter.settings.stateChecker != null) {
            // The listener argument is null here because the result goes to setter.listener next.
            setter.settings.stateChecker.changeState(null, CameraSettingState.IDLE);
        }
        if (setter.listener != null) {
            // Maps the integer code through ErrorCode.convertFrom; errMsg is forwarded as is.
            setter.listener.onFailed(ResponseListener.ErrorCode.convertFrom(errCode), errMsg);
        }
    }

    @Override
    public void onDataReceived(Object o) {
        Debug.info(CameraHdrSettings.TAG, "Success " + CommandId.RECORDING_HDR_REQUEST_PHONE_CAMERA);
        if (setter.settings.stateChecker != null) {
            setter.settings.stateChecker.changeState(null, CameraSettingState.IDLE);
        }
        if (setter.listener != null) {
            // The listener's type is Void, so null is passed on success.
            setter.listener.onSucceed(null);
        }
    }
}
