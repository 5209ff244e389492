/*
 * Handles the reply to GET_CHANGEABLE_STATUS_PHONE_CAMERA and chains the second request through
 * the camera's command factory and connection manager. It hands itself to
 * OperationStateRequestListener, so that step reaches the same camera, state controller and caller
 * listener. Both failure paths cancel the pending change on the controller before the caller hears
 * of it.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.data.OperationState;
import com.samsung.android.sdk.gear360.core.state.StateController;
import com.samsung.android.sdk.gear360.util.Debug;

/**
 * First step of an operation-state change. It asks whether the state can change, and only on
 * success sends OPERATION_STATE_REQUEST_PHONE_CAMERA with the requested state;
 * OperationStateRequestListener finishes the change.
 */
final class OperationStateChangeListener implements CommandListener {
    /**
     * State passed as the argument of OPERATION_STATE_REQUEST_PHONE_CAMERA; it is set once, in the
     * constructor.
     */
    private OperationState operationState;
    final Camera camera;
    /**
     * Package-private so OperationStateRequestListener can read them; stateController and listener
     * may be null, and each use checks for that.
     */
    final CommandListener listener;
    final StateController stateController;

    OperationStateChangeListener(Camera camera, StateController stateController, CommandListener commandListener, OperationState operationState) {
        this.camera = camera;
        this.stateController = stateController;
        this.listener = commandListener;
        this.operationState = operationState;
    }

    @Override
    public final void onFailed(int error, String reason) {
        Debug.error(this.camera.TAG, "Fail - " + CommandId.GET_CHANGEABLE_STATUS_PHONE_CAMERA + "-" + (reason != null ? reason : ""));
        // Cancelled before forwarding, so the controller has already left its changing state when
        // the caller's onFailed runs.
        if (this.stateController != null) {
            this.stateController.cancelChangingState();
        }
        if (this.listener != null) {
            this.listener.onFailed(error, reason);
        }
    }

    @Override
    public final void onDataReceived(Object data) {
        Debug.debug(this.camera.TAG, "Success - " + CommandId.GET_CHANGEABLE_STATUS_PHONE_CAMERA);
        // The status reply data is ignored: success alone triggers the request, and its reply goes
        // to a listener that wraps this one.
        this.camera.mConnectionManager.sendMessage(this.camera.mCommandFactory.createCommand(CommandId.OPERATION_STATE_REQUEST_PHONE_CAMERA, new OperationStateRequestListener(this), this.operationState));
    }
}
