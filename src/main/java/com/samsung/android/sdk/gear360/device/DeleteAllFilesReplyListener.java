/*
 * Receives the camera's reply to the delete-all command. Success starts a file database refresh
 * that ends in DeleteAllFilesDatabaseUpdateListener. Failure is logged and sent straight to the
 * caller's listener, with no refresh.
 */
package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.util.Debug;

final class DeleteAllFilesReplyListener implements CommandListener {
    DeleteAllFilesReplyListener(DeleteAllFilesRequest owner) {
        this.owner = owner;
    }

    @Override
    public final void onDataReceived(Object obj) {
        // The reply payload is ignored, and the caller hears nothing yet; the result arrives only
        // after the database refresh completes.
        owner.owner.updateDataBase(new DeleteAllFilesDatabaseUpdateListener(this));
    }

    @Override
    public final void onFailed(int errorCode, String message) {
        Debug.error(FileManager.TAG, "onError code : " + errorCode + " , message : " + message);
        if (this.owner.listener != null) {
            this.owner.listener.onFailed(ResponseListener.ErrorCode.convertFrom(errorCode), message);
        }
    }

    final DeleteAllFilesRequest owner;
}
