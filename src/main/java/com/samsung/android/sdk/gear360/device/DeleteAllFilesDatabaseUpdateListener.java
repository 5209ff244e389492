/*
 * Last step of the delete-all chain: once the file database has been refreshed after the camera
 * deleted everything, it reports the refresh outcome to the caller's listener held by the
 * DeleteAllFilesRequest two owners up.
 */
package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandListener;

final class DeleteAllFilesDatabaseUpdateListener implements CommandListener {
    DeleteAllFilesDatabaseUpdateListener(DeleteAllFilesReplyListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onDataReceived(Object obj) {
        if (this.owner.owner.listener != null) {
            this.owner.owner.listener.onSucceed(null);
        }
    }

    @Override
    public final void onFailed(int code, String message) {
        // A failed refresh is still reported as a failure of the whole delete-all, with the
        // integer code mapped to an ErrorCode.
        if (this.owner.owner.listener != null) {
            this.owner.owner.listener.onFailed(ResponseListener.ErrorCode.convertFrom(code), message);
        }
    }

    private DeleteAllFilesReplyListener owner;
}
