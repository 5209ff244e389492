package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandFactory;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.util.Debug;

/**
 * Copy request. When the preceding step succeeds, it fetches the file detail for fileId. Failures
 * are passed to the copy listener unchanged.
 */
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

    public final void onFailed(ResponseListener.ErrorCode code, String message) {
        Debug.error(FileManager.TAG, "onError code : " + code + " , message : " + message);
        if(this.listener != null) {
            this.listener.onFailed(code, message);
        }
    }

    /**
     * The result is ignored. Only fileId, sent as the single command argument, drives the detail
     * lookup.
     */
    public final void onSucceed(Object result) {
        CommandFactory commandFactory = this.fileManager.mCommandFactory;
        CommandId commandId = CommandId.FILE_DETAIL_INFORMATION_PHONE_CAMERA;
        CommandListener commandListener = new CopyFileDetailListener(this);
        Object[] args = new Object[1];
        args[0] = this.fileId;
        this.fileManager.mConnectionManager.sendMessage(commandFactory.createCommand(commandId, commandListener, args));
    }
}
