/*
 * Settles the operation-state change once the OPERATION_STATE_REQUEST_PHONE_CAMERA reply arrives.
 * It reads the camera, controller and caller listener from the OperationStateChangeListener that
 * created it. Success completes the controller's change and passes the reply data on. Failure
 * cancels it and passes the error and reason through unchanged.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.util.Debug;

final class OperationStateRequestListener implements CommandListener {
    private OperationStateChangeListener outer;

    OperationStateRequestListener(OperationStateChangeListener outer) {
        this.outer = outer;
    }

    @Override
    public final void onDataReceived(Object data) {
        Debug.debug(this.outer.camera.TAG, "Success - " + CommandId.OPERATION_STATE_REQUEST_PHONE_CAMERA);
        // The controller is settled before the caller is notified, so the caller's callback
        // already sees the finished state.
        if (this.outer.stateController != null) {
            this.outer.stateController.completeChangingState();
        }
        if (this.outer.listener != null) {
            this.outer.listener.onDataReceived(data);
        }
    }

    @Override
    public final void onFailed(int error, String reason) {
        Debug.error(this.outer.camera.TAG, "Fail - " + CommandId.OPERATION_STATE_REQUEST_PHONE_CAMERA + "-" + (reason != null ? reason : ""));
        if (this.outer.stateController != null) {
            this.outer.stateController.cancelChangingState();
        }
        if (this.outer.listener != null) {
            this.outer.listener.onFailed(error, reason);
        }
    }
}
