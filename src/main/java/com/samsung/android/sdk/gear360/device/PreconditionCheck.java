/*
 * Decides whether a file operation can go ahead, given the card state returned by an earlier
 * query. Only an EXTERNAL card passes. The requested operation state is then compared with the
 * current one. If they match, an optional database refresh runs through
 * PreconditionDatabaseUpdateListener, then success is reported. If they differ, the FileManager is
 * asked to switch to RVF or ML, and the caller's listener gets that switch's result.
 */
package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.data.RemainingStorageInformation;
import com.samsung.android.sdk.gear360.core.state.OperationState;
import com.samsung.android.sdk.gear360.util.Debug;

final class PreconditionCheck implements ResponseListener {
    PreconditionCheck(FileManager fileManager, ResponseListener responseListener, OperationState operationState, boolean updateDatabase) {
        this.owner = fileManager;
        this.listener = responseListener;
        this.requestState = operationState;
        this.updateDatabase = updateDatabase;
    }

    @Override
    public final void onSucceed(Object obj) {
        // The success payload must be a CardState; any other type throws ClassCastException here.
        RemainingStorageInformation.CardState cardState = (RemainingStorageInformation.CardState) obj;
        if (cardState == null) {
            if (this.listener != null) {
                this.listener.onFailed(ErrorCode.STORAGE_ERROR, "CardState is null");
            }
        } else if (RemainingStorageInformation.CardState.EXTERNAL.equals(cardState)) {
            // Without a state manager the current state is taken as HOME. For example, a request
            // for HOME then matches, while a request for ML goes to changeOperationMode.
            OperationState currentState = OperationState.HOME;
            if (this.owner.mStateManager != null) {
                currentState = this.owner.mStateManager.getOperationState();
                Debug.debug(FileManager.TAG, "checkPrecondition current : " + currentState + ", request : " + this.requestState);
            }
            if (this.requestState.equals(currentState)) {
                if (this.updateDatabase) {
                    this.owner.updateDataBase(new PreconditionDatabaseUpdateListener(this));
                } else {
                    this.listener.onSucceed(null);
                }
            } else {
                // The original listener is handed to changeOperationMode, so the caller receives
                // the mode-change result directly. For ML, that chain refreshes the database
                // itself, whatever updateDatabase says.
                switch (this.requestState) {
                    case RVF:
                    case ML:
                        this.owner.changeOperationMode(this.listener, this.requestState);
                        return;
                    // A target other than RVF or ML that differs from the current state is
                    // rejected. For example, asking for HOME while the camera is in RVF gets
                    // REQUEST_INVALID.
                    default:
                        Debug.error(FileManager.TAG, "Invalid request for changeOperationMode : " + this.requestState);
                        if (this.listener != null) {
                            this.listener.onFailed(ErrorCode.REQUEST_INVALID, "Invalid request for changeOperationMode");
                            return;
                        }
                        return;
                }
            }
        } else if (this.listener != null) {
            // Any non-null card state other than EXTERNAL fails with STORAGE_ERROR, and the
            // message names that state.
            this.listener.onFailed(ErrorCode.STORAGE_ERROR, "CardState is : " + cardState);
        }
    }

    @Override
    public final void onFailed(ErrorCode code, String message) {
        Debug.error(FileManager.TAG, "onError code : " + code + " , message : " + message);
        if (this.listener != null) {
            this.listener.onFailed(code, message);
        }
    }

    private FileManager owner;
    final ResponseListener listener;
    private OperationState requestState;
    /**
     * When true, a matching state still refreshes the file database before success is reported.
     */
    private boolean updateDatabase;
}
