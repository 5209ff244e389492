/*
 * Last step after switching to ML mode: it reports the file database refresh result to the
 * caller's listener held by OperationModeChangeListener.
 */
package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.util.Debug;

final class OperationModeDatabaseUpdateListener implements CommandListener {
    OperationModeDatabaseUpdateListener(OperationModeRequestListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onDataReceived(Object obj) {
        // The refresh payload is ignored; success only confirms that the mode switch and the
        // refresh both finished.
        if (this.owner.owner.listener != null) {
            this.owner.owner.listener.onSucceed(null);
        }
    }

    @Override
    public final void onFailed(int code, String message) {
        Debug.error(FileManager.TAG, "onError code : " + code + " , message : " + message);
        if (this.owner.owner.listener != null) {
            // Integer codes are converted to ErrorCode before forwarding.
            this.owner.owner.listener.onFailed(ResponseListener.ErrorCode.convertFrom(code), message);
        }
    }

    private OperationModeRequestListener owner;
}
