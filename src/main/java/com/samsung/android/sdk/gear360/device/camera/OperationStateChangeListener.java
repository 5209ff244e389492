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
    private OperationState val$operationState;
    final Camera this$0;
    final CommandListener val$listener;
    final StateController val$stateController;

    OperationStateChangeListener(Camera camera, StateController stateController, CommandListener commandListener, OperationState operationState) {
        this.this$0 = camera;
        this.val$stateController = stateController;
        this.val$listener = commandListener;
        this.val$operationState = operationState;
    }

    /**
     * If the changeability check fails, the state request is never sent. The pending change is
     * cancelled and the raw error code is passed on unconverted.
     */
    @Override
    public final void onFailed(int error, String reason) {
        String str;
        String str2 = this.this$0.TAG;
        StringBuilder append = new StringBuilder("Fail - ").append(CommandId.GET_CHANGEABLE_STATUS_PHONE_CAMERA).append("-");
        if (reason != null) {
            str = reason;
        } else {
            str = "";
        }
        Debug.error(str2, append.append(str).toString());
        if (this.val$stateController != null) {
            this.val$stateController.cancelChangingState();
        }
        if (this.val$listener != null) {
            this.val$listener.onFailed(error, reason);
        }
    }

    @Override
    public final void onDataReceived(Object data) {
        Debug.debug(this.this$0.TAG, "Success - " + CommandId.GET_CHANGEABLE_STATUS_PHONE_CAMERA);
        this.this$0.mConnectionManager.sendMessage(this.this$0.mCommandFactory.createCommand(CommandId.OPERATION_STATE_REQUEST_PHONE_CAMERA, new OperationStateRequestListener(this), this.val$operationState));
    }
}
