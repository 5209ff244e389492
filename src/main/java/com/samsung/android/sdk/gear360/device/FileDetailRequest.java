/*
 * Sits between FileManager.getFileDetailInformation and the device command. It is the callback
 * that getFileDetailInformation hands to checkPrecondition, so the detail lookup is sent only
 * after the precondition step succeeds.
 */
package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.util.Debug;

/**
 * Detail-information request. When the preceding step succeeds, it sends
 * FILE_DETAIL_INFORMATION_PHONE_CAMERA for fileId, and FileDetailReplyListener converts the reply.
 * Failures are passed on unchanged.
 */
final class FileDetailRequest implements ResponseListener {
    final FileManager fileManager;
    final ResponseListener listener;
    /**
     * This is the command's only argument. FileDetailReplyListener also reuses it to name the bad
     * id when the lookup fails.
     */
    final String fileId;

    FileDetailRequest(FileManager fileManager, ResponseListener listener, String fileId) {
        this.fileManager = fileManager;
        this.listener = listener;
        this.fileId = fileId;
    }

    /**
     * The code is already an ErrorCode here, so it needs no convertFrom mapping. With a null
     * listener, the failure is only logged.
     */
    public final void onFailed(ResponseListener.ErrorCode code, String message) {
        Debug.error(FileManager.TAG, "onError code : " + code + " , message : " + message);
        if(this.listener != null) {
            this.listener.onFailed(code, message);
        }
    }

    /**
     * The preceding step's result is ignored. A new reply listener is built for each call.
     */
    public final void onSucceed(Object result) {
        this.fileManager.mConnectionManager.sendMessage(this.fileManager.mCommandFactory.createCommand(CommandId.FILE_DETAIL_INFORMATION_PHONE_CAMERA, new FileDetailReplyListener(this), this.fileId));
    }
}
