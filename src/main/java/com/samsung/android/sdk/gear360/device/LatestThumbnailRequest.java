/*
 * Acts as the listener for a preliminary step and starts the info lookup when that step succeeds,
 * ignoring the success value. LatestThumbnailInfoListener and LatestThumbnailHomeListener later
 * read the caller's listener and the FileManager through owner links to this object.
 */
package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.util.Debug;

/**
 * Latest-thumbnail request: after the precondition succeeds, it sends
 * ALL_INFO_REQUEST_PHONE_CAMERA to learn the last file name before the thumbnail is fetched.
 */
final class LatestThumbnailRequest implements ResponseListener {
    LatestThumbnailRequest(FileManager fileManager, ResponseListener responseListener) {
        this.owner = fileManager;
        this.listener = responseListener;
    }

    @Override
    public final void onSucceed(Object arg) {
        this.owner.mConnectionManager.sendMessage(this.owner.mCommandFactory.createCommand(CommandId.ALL_INFO_REQUEST_PHONE_CAMERA, new LatestThumbnailInfoListener(this)));
    }

    @Override
    public final void onFailed(ErrorCode code, String message) {
        Debug.error(FileManager.TAG, "onError code : " + code + " , message : " + message);
        if (this.listener != null) {
            // The failure already carries an ErrorCode, so it is forwarded unchanged.
            this.listener.onFailed(code, message);
        }
    }

    final ResponseListener listener;
    final FileManager owner;
}
