package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.List;

/**
 * Runs after the precondition passes and sends FILE_DELETE_BY_ID_REQUEST_PHONE_CAMERA with the
 * number of ids, deleteCount, and the list's toString text, e.g. [3, 7] for an ArrayList of 3 and
 * 7. fileIds must not be null.
 */
final class DeleteFilesRequest implements ResponseListener {
    DeleteFilesRequest(FileManager fileManager, ResponseListener responseListener, List list, int deleteCount) {
        this.owner = fileManager;
        this.listener = responseListener;
        this.fileIds = list;
        this.deleteCount = deleteCount;
    }

    @Override
    public final void onSucceed(Object obj) {
        this.owner.mConnectionManager.sendMessage(this.owner.mCommandFactory.createCommand(CommandId.FILE_DELETE_BY_ID_REQUEST_PHONE_CAMERA, new DeleteFilesReplyListener(this), this.deleteCount, this.fileIds.toString()));
    }

    @Override
    public final void onFailed(ErrorCode code, String message) {
        Debug.error(FileManager.TAG, "onError code : " + code + " , message : " + message);
        if (this.listener != null) {
            this.listener.onFailed(code, message);
        }
    }

    private int deleteCount;
    final List fileIds;
    final ResponseListener listener;
    final FileManager owner;
}
