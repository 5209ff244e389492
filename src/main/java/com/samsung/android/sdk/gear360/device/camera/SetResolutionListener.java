/*
 * Handles the device's answer to a resolution set command sent by ResolutionController. Whether
 * the device succeeds or fails, it first returns the controller's setting state to IDLE, releasing
 * the SETTING state claimed before the command. It then reports to the caller's listener. Success
 * carries no value, and a failure carries the device's numeric code mapped to a ResponseListener
 * error code.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.state.CameraSettingState;
import com.samsung.android.sdk.gear360.util.Debug;

/**
 * This class manages responses for setting the resolution.
 */
final class SetResolutionListener implements CommandListener {
    private ResolutionController controller;

    /**
     * An instance of {@link ResponseListener}.
     */
    private ResponseListener listener;

    /**
     * Constructor
     *
     * @param controller The controller whose setting state is reset to idle.
     * @param callback An instance of {@link ResponseListener}.
     */
    SetResolutionListener(ResolutionController controller, ResponseListener callback) {
        this.controller = controller;
        this.listener = callback;
    }

    @Override
    public void onFailed(int errorCode, String errorMessage) {
        Debug.debug(ResolutionController.TAG, "Fail setResolution : " + errorCode + "-" + (errorMessage != null ? errorMessage : ""));

        // Passing null means a refused change to IDLE is only logged by changeState. The caller's
        // listener still gets the device result below.
        if (controller.stateController != null) {
            controller.stateController.changeState(null, CameraSettingState.IDLE);
        }

        if (this.listener != null) {
            this.listener.onFailed(ResponseListener.ErrorCode.convertFrom(errorCode), errorMessage);
        }
    }

    @Override
    public void onDataReceived(Object data) {
        Debug.debug(ResolutionController.TAG, "Success setResolution");

        if (controller.stateController != null) {
            controller.stateController.changeState(null, CameraSettingState.IDLE);
        }

        if (this.listener != null) {
            this.listener.onSucceed(null);
        }
    }
}
