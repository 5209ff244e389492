/*
 * Finishes the matching-state path of PreconditionCheck: after the requested file database
 * refresh, it reports success or the converted failure to the caller's listener held by that
 * check.
 */
package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.util.Debug;

final class PreconditionDatabaseUpdateListener implements CommandListener {
    PreconditionDatabaseUpdateListener(PreconditionCheck owner) {
        this.owner = owner;
    }

    @Override
    public final void onDataReceived(Object obj) {
        if (this.owner.listener != null) {
            // The refresh payload is dropped; the caller only learns that the precondition holds.
            this.owner.listener.onSucceed(null);
        }
    }

    @Override
    public final void onFailed(int code, String message) {
        Debug.error(FileManager.TAG, "onError code : " + code + " , message : " + message);
        if (this.owner.listener != null) {
            this.owner.listener.onFailed(ResponseListener.ErrorCode.convertFrom(code), message);
        }
    }

    private PreconditionCheck owner;
}
