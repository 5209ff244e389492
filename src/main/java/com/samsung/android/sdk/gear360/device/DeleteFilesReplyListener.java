/*
 * Handles the camera's reply to a delete-files command. Success triggers a database refresh, and
 * failure is reported through the FileManager's file-id failure helper.
 */
package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.core.command.CommandListener;

final class DeleteFilesReplyListener implements CommandListener {
    DeleteFilesReplyListener(DeleteFilesRequest owner) {
        this.owner = owner;
    }

    @Override
    public final void onDataReceived(Object obj) {
        this.owner.owner.updateDataBase(new DeleteFilesDatabaseUpdateListener(this));
    }

    @Override
    public final void onFailed(int code, String message) {
        // The failure text uses fileIds.toString() as the identifier, so the whole requested id
        // collection appears in one string.
        this.owner.owner.sendFileIdSearchFailedResponse(this.owner.listener, code, message, this.owner.fileIds.toString());
    }

    final DeleteFilesRequest owner;
}
