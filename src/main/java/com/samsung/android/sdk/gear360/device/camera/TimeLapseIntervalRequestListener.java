/*
 * Completes a time-lapse interval change once the camera answers the INTERVAL_TIME request sent by
 * TimeLapseIntervalSetter. On both outcomes the state controller, if present, returns to IDLE
 * first, and then the caller's listener, if present, is told.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.state.CameraSettingState;
import com.samsung.android.sdk.gear360.util.Debug;

final class TimeLapseIntervalRequestListener implements CommandListener {
    private TimeLapseIntervalSetter setter;

    TimeLapseIntervalRequestListener(TimeLapseIntervalSetter setter) {
        this.setter = setter;
    }

    @Override
    public void onFailed(int errCode, String errMsg) {
        // Uses TimeLapseSettings.TAG; a null errMsg appears as empty text in the log.
        Debug.info(TimeLapseSettings.TAG, "Fail " + CommandId.INTERVAL_TIME_REQUEST_PHONE_CAMERA + " : "
                + errCode + "-" + (errMsg != null ? errMsg : ""));
        if (setter.settings.stateChecker != null) {
            // A null listener is passed because the result is reported on the following lines.
            setter.settings.stateChecker.changeState(null, CameraSettingState.IDLE);
        }
        if (setter.listener != null) {
            // The integer error is converted to ErrorCode before reaching the caller.
            setter.listener.onFailed(ResponseListener.ErrorCode.convertFrom(errCode), errMsg);
        }
    }

    @Override
    public void onDataReceived(Object o) {
        Debug.info(TimeLapseSettings.TAG, "Success " + CommandId.INTERVAL_TIME_REQUEST_PHONE_CAMERA);
        if (setter.settings.stateChecker != null) {
            setter.settings.stateChecker.changeState(null, CameraSettingState.IDLE);
        }
        if (setter.listener != null) {
            // The listener's type is Void, so success passes null.
            setter.listener.onSucceed(null);
        }
    }
}
