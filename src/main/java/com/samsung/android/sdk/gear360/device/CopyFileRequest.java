/*
 * First stage of a copy: holds the caller's destination path, listener, copy option and camera
 * file id. On success of the step it listens to, it sends a file-detail command for that id, and
 * the reply is handled by CopyFileDetailListener. Later stages read these fields through this
 * object.
 */
package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.util.Debug;

final class CopyFileRequest implements ResponseListener {
    final FileManager fileManager;
    final String destinationFilePath;
    final FileManager.CopyResponseListener listener;
    final boolean copyOption;
    final String fileId;

    CopyFileRequest(FileManager fileManager, String destinationFilePath, FileManager.CopyResponseListener listener, boolean copyOption, String fileId) {
        this.fileManager = fileManager;
        this.destinationFilePath = destinationFilePath;
        this.listener = listener;
        this.copyOption = copyOption;
        this.fileId = fileId;
    }

    /**
     * Failures of the earlier step are logged and forwarded unchanged to the caller's listener, if
     * one was given.
     */
    public final void onFailed(ResponseListener.ErrorCode code, String message) {
        Debug.error(FileManager.TAG, "onError code : " + code + " , message : " + message);
        if(this.listener != null) {
            this.listener.onFailed(code, message);
        }
    }

    public final void onSucceed(Object result) {
        // The result object is ignored; only the stored file id drives the next command.
        this.fileManager.mConnectionManager.sendMessage(this.fileManager.mCommandFactory.createCommand(CommandId.FILE_DETAIL_INFORMATION_PHONE_CAMERA, new CopyFileDetailListener(this), this.fileId));
    }
}
