/*
 * Starts the delete-all operation once a preceding step reports success. onSucceed sends the
 * delete-all command to the camera, and DeleteAllFilesReplyListener takes the reply. A failure of
 * the preceding step is logged and forwarded unchanged.
 */
package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.util.Debug;

final class DeleteAllFilesRequest implements ResponseListener {
    DeleteAllFilesRequest(FileManager fileManager, ResponseListener responseListener) {
        this.owner = fileManager;
        this.listener = responseListener;
    }

    @Override
    public final void onSucceed(Object obj) {
        // The success argument is ignored, and the command carries no file list, so it targets
        // every file on the camera.
        this.owner.mConnectionManager.sendMessage(this.owner.mCommandFactory.createCommand(CommandId.FILE_DELETE_ALL_REQUEST_PHONE_CAMERA, new DeleteAllFilesReplyListener(this)));
    }

    @Override
    public final void onFailed(ErrorCode code, String message) {
        Debug.error(FileManager.TAG, "onError code : " + code + " , message : " + message);
        if (this.listener != null) {
            this.listener.onFailed(code, message);
        }
    }

    /**
     * The caller's listener, read by the reply and database listeners further down the chain; it
     * may be null, so every forward checks it first.
     */
    final ResponseListener listener;
    final FileManager owner;
}
