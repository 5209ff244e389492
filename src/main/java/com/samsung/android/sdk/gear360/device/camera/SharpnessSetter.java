/*
 * Receives the list of sharpness values the camera supports and decides whether the requested
 * value may be sent. If the list contains the value, the request goes out with a
 * SharpnessCommandListener, which finishes the job. If the value is missing or the list can't be
 * fetched, this class puts the state back to IDLE itself and tells the caller of the failure.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.state.CameraSettingState;
import com.samsung.android.sdk.gear360.device.data.Sharpness;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.List;

final class SharpnessSetter
        implements ResponseListener {
    /**
     * Package-visible, like owner, so SharpnessCommandListener can report through the same
     * listener and reach the state manager.
     */
    final ResponseListener listener;
    final SharpnessSetting owner;
    private Sharpness sharpness;

    SharpnessSetter(SharpnessSetting server, Sharpness sharpness, ResponseListener listener) {
        this.owner = server;
        this.sharpness = sharpness;
        this.listener = listener;
    }

    @Override
    public final void onSucceed(Object data) {
        List supportedList = (List) data;

        // A null list counts as unsupported, so no command is sent. Membership is checked with the
        // same value that becomes the command argument.
        if (supportedList != null && supportedList.contains(sharpness.getValue())) {
            owner.connectionManager.sendMessage(owner.commandFactory.createCommand(CommandId.SHARPNESS_REQUEST_PHONE_CAMERA, new SharpnessCommandListener(this), sharpness.getValue()));
            return;
        }

        Debug.error(SharpnessSetting.TAG, "Supported sharpness list : " + supportedList + " setting value : " + sharpness.getValue());

        if (owner.stateManager != null) {
            owner.stateManager.changeState(null, CameraSettingState.IDLE);
        }

        if (listener != null) {
            listener.onFailed(ErrorCode.REQUEST_INVALID, "sharpness is not supported");
        }
    }

    @Override
    public final void onFailed(ErrorCode errorCode, String errorMessage) {
        if (owner.stateManager != null) {
            owner.stateManager.changeState(null, CameraSettingState.IDLE);
        }

        if (listener != null) {
            listener.onFailed(errorCode, errorMessage);
        }
    }
}
