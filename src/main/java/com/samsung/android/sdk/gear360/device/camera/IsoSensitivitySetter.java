/*
 * Receives the supported ISO list for a pending change and decides whether to send it. If the
 * requested value's string form is in the list, it sends the request command with
 * IsoSensitivityRequestListener to finish the change. Otherwise, or when the list lookup fails, it
 * sets the state back to IDLE and fails the caller.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.state.CameraSettingState;
import com.samsung.android.sdk.gear360.device.data.IsoSensitivity;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.List;

final class IsoSensitivitySetter implements ResponseListener {
    /**
     * The value to apply; setIsoSensitivity rejects null before building this setter.
     */
    private IsoSensitivity isoSensitivity;
    /**
     * Gives access to the connection, command factory and state controller of the owning settings
     * object.
     */
    final IsoSensitivitySettings settings;
    final ResponseListener listener;

    IsoSensitivitySetter(IsoSensitivitySettings settings, IsoSensitivity isoSensitivity, ResponseListener listener) {
        this.settings = settings;
        this.isoSensitivity = isoSensitivity;
        this.listener = listener;
    }

    // Only send the request when the camera reports the value as supported.
    @Override
    public void onSucceed(Object result) {
        @SuppressWarnings("unchecked")
        List<String> valueList = (List<String>) result;
        // Membership is tested with String equals against getValue(); a null list counts as
        // unsupported.
        if (valueList != null && valueList.contains(isoSensitivity.getValue())) {
            settings.connectionManager.sendMessage(settings.commandFactory.createCommand(CommandId.ISO_SENSITIVITY_REQUEST_PHONE_CAMERA, new IsoSensitivityRequestListener(this), isoSensitivity.getValue()));
        } else {
            Debug.error(IsoSensitivitySettings.TAG, "Supported iso sensitivity list : " + valueList + " setting value : " + isoSensitivity.getValue());
            if (settings.stateChecker != null) {
                settings.stateChecker.changeState(null, CameraSettingState.IDLE);
            }
            if (listener != null) {
                // Reported as REQUEST_INVALID because the requested value, not the camera's reply,
                // is what was rejected.
                listener.onFailed(ResponseListener.ErrorCode.REQUEST_INVALID, "isoSensitivity is invalid");
            }
        }
    }

    @Override
    public void onFailed(ErrorCode errCode, String errMsg) {
        // Lookup failures already carry an ErrorCode, so they pass through unchanged after the
        // state reset.
        if (settings.stateChecker != null) {
            settings.stateChecker.changeState(null, CameraSettingState.IDLE);
        }
        if (listener != null) {
            listener.onFailed(errCode, errMsg);
        }
    }
}
