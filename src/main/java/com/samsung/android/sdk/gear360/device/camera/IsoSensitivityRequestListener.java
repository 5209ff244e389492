/*
 * Finishes an ISO sensitivity change once the camera answers the request sent by
 * IsoSensitivitySetter. On both outcomes it returns the setting state to IDLE before telling the
 * caller's listener, if there is one.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.state.CameraSettingState;
import com.samsung.android.sdk.gear360.util.Debug;

final class IsoSensitivityRequestListener implements CommandListener {
    private IsoSensitivitySetter setter;

    IsoSensitivityRequestListener(IsoSensitivitySetter setter) {
        this.setter = setter;
    }

    @Override
    public void onFailed(int errCode, String errMsg) {
        // Logged under the ISO settings tag; a null errMsg is shown as empty text only in the log.
        Debug.error(IsoSensitivitySettings.TAG, "Fail " + CommandId.ISO_SENSITIVITY_REQUEST_PHONE_CAMERA + " : "
                + errCode + "-" + (errMsg != null ? errMsg : ""));
        if (setter.settings.stateChecker != null) {
            // IDLE is set before the listener hears the result. A null listener is passed because
            // the outcome is reported on the next lines.
            setter.settings.stateChecker.changeState(null, CameraSettingState.IDLE);
        }
        if (setter.listener != null) {
            setter.listener.onFailed(ResponseListener.ErrorCode.convertFrom(errCode), errMsg);
        }
    }

    @Override
    public void onDataReceived(Object o) {
        Debug.info(IsoSensitivitySettings.TAG, "Success " + CommandId.ISO_SENSITIVITY_REQUEST_PHONE_CAMERA);
        if (setter.settings.stateChecker != null) {
            setter.settings.stateChecker.changeState(null, CameraSettingState.IDLE);
        }
        if (setter.listener != null) {
            // The caller's type is Void, so success carries null.
            setter.listener.onSucceed(null);
        }
    }
}
