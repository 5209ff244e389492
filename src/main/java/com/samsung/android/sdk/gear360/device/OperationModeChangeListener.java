/*
 * Runs the second step of changing the camera's operation mode after an earlier command succeeds.
 * It opens a transition on the state manager, sends the operation-state command carrying
 * dataState, and passes the resulting StateController to OperationModeRequestListener, which later
 * completes or cancels it. Failures of the earlier command are mapped and forwarded to the
 * caller's listener.
 */
package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.state.OperationState;
import com.samsung.android.sdk.gear360.core.state.StateController;
import com.samsung.android.sdk.gear360.util.Debug;

final class OperationModeChangeListener implements CommandListener {
    /**
     * Two different OperationState types are taken here: the state-machine value, used for
     * transitions and for choosing the follow-up, and the data object sent in the command.
     */
    OperationModeChangeListener(FileManager fileManager, OperationState operationState, ResponseListener responseListener, com.samsung.android.sdk.gear360.core.data.OperationState dataState) {
        this.owner = fileManager;
        this.state = operationState;
        this.listener = responseListener;
        this.dataState = dataState;
    }

    @Override
    public final void onDataReceived(Object obj) {
        // This stays null when no state manager exists, and the request listener checks for null
        // before completing or cancelling.
        StateController stateController = null;
        if (this.owner.mStateManager != null) {
            try {
                // An IllegalStateException means the manager refuses this transition now. The
                // caller then gets STATE_IMPROPER, and no command is sent.
                stateController = this.owner.mStateManager.startChangingState(this.state);
            } catch (IllegalStateException e) {
                if (this.listener != null) {
                    this.listener.onFailed(ResponseListener.ErrorCode.STATE_IMPROPER, e.toString());
                    return;
                }
                return;
            }
        }
        // The command is sent only after the transition has opened, so a reply can always be
        // matched to an open controller.
        this.owner.mConnectionManager.sendMessage(this.owner.mCommandFactory.createCommand(CommandId.OPERATION_STATE_REQUEST_PHONE_CAMERA, new OperationModeRequestListener(this, stateController), this.dataState));
    }

    @Override
    public final void onFailed(int code, String message) {
        Debug.error(FileManager.TAG, "onError code : " + code + " , message : " + message);
        if (this.listener != null) {
            this.listener.onFailed(ResponseListener.ErrorCode.convertFrom(code), message);
        }
    }

    /**
     * The payload attached to the operation-state command.
     */
    private com.samsung.android.sdk.gear360.core.data.OperationState dataState;
    final ResponseListener listener;
    final OperationState state;
    final FileManager owner;
}
