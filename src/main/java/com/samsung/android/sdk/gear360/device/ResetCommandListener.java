/*
 * Handles the reply to the reset command sent by ResetSettingsListener. Both outcomes set
 * ResetState back to IDLE before the caller is told. On success with Reset.SETTINGS it also tells
 * the camera component that its settings were reset.
 */
package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.state.ResetState;
import com.samsung.android.sdk.gear360.device.data.Reset;
import com.samsung.android.sdk.gear360.util.Debug;

final class ResetCommandListener implements CommandListener {
    private ResetSettingsListener outerListener;

    ResetCommandListener(ResetSettingsListener outerListener) {
        this.outerListener = outerListener;
    }

    @Override
    public void onFailed(int errorNo, String message) {
        Debug.error(outerListener.device.tag, "Failed RESET_DEVICE_SETTINGS_REQUEST_PHONE_CAMERA"
                + ". Code: " + errorNo + " Message: " + (message == null ? "" : message));

        // Sets IDLE before the error goes to the caller, so the reset state is free again when the
        // caller's listener runs.
        outerListener.device.stateManager.changeState(ResetState.IDLE);

        if (outerListener.listener != null) {
            outerListener.listener.onFailed(ResponseListener.ErrorCode.convertFrom(errorNo), message);
        }
    }

    @Override
    public void onDataReceived(Object obj) {
        Debug.info(outerListener.device.tag, "Success RESET_DEVICE_SETTINGS_REQUEST_PHONE_CAMERA");

        outerListener.device.stateManager.changeState(ResetState.IDLE);

        // Only the SETTINGS option triggers camera.onSettingReset; other reset options just report
        // success.
        if (Reset.SETTINGS.equals(outerListener.reset)) {
            outerListener.device.camera.onSettingReset();
        }

        if (outerListener.listener != null) {
            outerListener.listener.onSucceed(null);
        }
    }
}
