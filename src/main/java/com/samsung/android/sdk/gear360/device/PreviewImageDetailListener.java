/*
 * Handles the file-detail answer of a preview-image request. A usable still-image URL disables the
 * IMAGE_PREVIEW power-off check and hands the detail to PreviewImageLoader on a new thread. An
 * invalid detail or a video URL fails at once, and a failed command goes to
 * FileManager.sendFileIdSearchFailedResponse with the request's fileId.
 */
package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.data.FileDetailData;

import java.util.Locale;

final class PreviewImageDetailListener implements CommandListener {
    PreviewImageDetailListener(PreviewImageRequest owner) {
        this.owner = owner;
    }

    @Override
    public final void onDataReceived(Object arg) {
        FileDetailData detailData = (FileDetailData) arg;
        // A null detail or a null or empty file URL fails with RESPONSE_INVALID before any
        // download starts.
        if (detailData == null || detailData.getFileUrl() == null || detailData.getFileUrl().isEmpty()) {
            if (this.owner.listener != null) {
                this.owner.listener.onFailed(ResponseListener.ErrorCode.RESPONSE_INVALID, "FileDetailData is invalid");
            }
        } else if (detailData.getFileUrl().toLowerCase(Locale.getDefault()).contains(".mp4")) {
            if (this.owner.listener != null) {
                this.owner.listener.onFailed(ResponseListener.ErrorCode.REQUEST_INVALID, "video file requested to get image preview");
            }
        } else {
            // Disabled before the thread starts, so it is already in effect for the whole
            // download.
            this.owner.owner.mPowerOffTimeCheck.setItemDisabled(PowerOffTimeCheck.CheckItem.IMAGE_PREVIEW, true);
            // onDataReceived returns as soon as the thread starts, and the loader is given this
            // listener to reach the request's listener.
            new Thread(new PreviewImageLoader(this, detailData)).start();
        }
    }

    @Override
    public final void onFailed(int errorCode, String message) {
        this.owner.owner.sendFileIdSearchFailedResponse(this.owner.listener, errorCode, message, this.owner.fileId);
    }

    final PreviewImageRequest owner;
}
