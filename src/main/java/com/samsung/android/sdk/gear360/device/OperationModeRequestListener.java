/*
 * Handles the camera's reply to the operation-state command. It closes the StateController
 * transition opened by OperationModeChangeListener, completing it on success and cancelling it on
 * failure, before telling the caller. Which target state was requested decides whether a database
 * refresh comes first.
 */
package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.state.OperationState;
import com.samsung.android.sdk.gear360.core.state.StateController;
import com.samsung.android.sdk.gear360.util.Debug;

final class OperationModeRequestListener implements CommandListener {
    OperationModeRequestListener(OperationModeChangeListener owner, StateController stateController) {
        this.owner = owner;
        this.stateController = stateController;
    }

    @Override
    public final void onDataReceived(Object obj) {
        // The transition is completed before any callback, so the state manager already shows the
        // new mode when the caller is notified.
        if (this.stateController != null) {
            this.stateController.completeChangingState();
        }
        // Only ML triggers a database refresh, with success reported later by
        // OperationModeDatabaseUpdateListener. RVF and HOME succeed at once. Any other state gets
        // REQUEST_INVALID, even though the transition was already completed above.
        if (this.owner.state.equals(OperationState.ML)) {
            this.owner.owner.updateDataBase(new OperationModeDatabaseUpdateListener(this));
        } else if (this.owner.state.equals(OperationState.RVF)) {
            if (this.owner.listener != null) {
                this.owner.listener.onSucceed(null);
            }
        } else if (this.owner.state.equals(OperationState.HOME)) {
            if (this.owner.listener != null) {
                this.owner.listener.onSucceed(null);
            }
        } else if (this.owner.listener != null) {
            this.owner.listener.onFailed(ResponseListener.ErrorCode.REQUEST_INVALID, "invalid operationState");
        }
    }

    @Override
    public final void onFailed(int code, String message) {
        Debug.error(FileManager.TAG, "onError code : " + code + " , message : " + message);
        // Cancelling closes the transition opened by startChangingState before the failure is
        // reported.
        if (this.stateController != null) {
            this.stateController.cancelChangingState();
        }
        if (this.owner.listener != null) {
            this.owner.listener.onFailed(ResponseListener.ErrorCode.convertFrom(code), message);
        }
    }

    final OperationModeChangeListener owner;
    private StateController stateController;
}
