/*
 * Starts loading a preview image once a preceding step succeeds. It asks the camera for the file's
 * details by id, and PreviewImageDetailListener takes the reply. A failure of the preceding step
 * is logged and forwarded to the LoadResponseListener.
 */
package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.util.Debug;

final class PreviewImageRequest implements ResponseListener {
    PreviewImageRequest(FileManager fileManager, FileManager.LoadResponseListener loadResponseListener, String fileId) {
        this.owner = fileManager;
        this.listener = loadResponseListener;
        this.fileId = fileId;
    }

    @Override
    public final void onSucceed(Object arg) {
        // The id from the constructor is the only command argument; the detail reply later
        // supplies the file URL the preview loader uses.
        this.owner.mConnectionManager.sendMessage(this.owner.mCommandFactory.createCommand(CommandId.FILE_DETAIL_INFORMATION_PHONE_CAMERA, new PreviewImageDetailListener(this), this.fileId));
    }

    @Override
    public final void onFailed(ErrorCode code, String message) {
        Debug.error(FileManager.TAG, "onError code : " + code + " , message : " + message);
        if (this.listener != null) {
            this.listener.onFailed(code, message);
        }
    }

    final String fileId;
    /**
     * Unlike the thumbnail and screennail requests, results go to a
     * FileManager.LoadResponseListener.
     */
    final FileManager.LoadResponseListener listener;
    final FileManager owner;
}
