/*
 * Last step of deleting selected files: after the file database refresh triggered by
 * DeleteFilesReplyListener, it reports the outcome to the caller's listener stored on the
 * DeleteFilesRequest.
 */
package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandListener;

final class DeleteFilesDatabaseUpdateListener implements CommandListener {
    DeleteFilesDatabaseUpdateListener(DeleteFilesReplyListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onDataReceived(Object obj) {
        if (this.owner.owner.listener != null) {
            this.owner.owner.listener.onSucceed(null);
        }
    }

    @Override
    public final void onFailed(int errorCode, String message) {
        // The refresh's integer error code is mapped to an ErrorCode before being passed on.
        if (this.owner.owner.listener != null) {
            this.owner.owner.listener.onFailed(ResponseListener.ErrorCode.convertFrom(errorCode), message);
        }
    }

    private DeleteFilesReplyListener owner;
}
