/*
 * Starts fetching a file's thumbnail once a preceding step succeeds. It sends a file-detail
 * command for the stored id, and ThumbnailDetailListener turns the reply into an image request. A
 * failure of the preceding step is logged and forwarded.
 */
package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.util.Debug;

final class ThumbnailRequest implements ResponseListener {
    ThumbnailRequest(FileManager fileManager, ResponseListener responseListener, String fileId) {
        this.owner = fileManager;
        this.listener = responseListener;
        this.fileId = fileId;
    }

    @Override
    public final void onSucceed(Object arg) {
        // The success argument is ignored; only fileId goes into the detail command.
        this.owner.mConnectionManager.sendMessage(this.owner.mCommandFactory.createCommand(CommandId.FILE_DETAIL_INFORMATION_PHONE_CAMERA, new ThumbnailDetailListener(this), this.fileId));
    }

    @Override
    public final void onFailed(ErrorCode code, String message) {
        Debug.error(FileManager.TAG, "onError code : " + code + " , message : " + message);
        if (this.listener != null) {
            this.listener.onFailed(code, message);
        }
    }

    final String fileId;
    final ResponseListener listener;
    /**
     * Read by ThumbnailDetailListener to reach getImage and the failure helper.
     */
    final FileManager owner;
}
