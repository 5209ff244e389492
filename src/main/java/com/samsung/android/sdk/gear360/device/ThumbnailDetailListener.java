/*
 * Turns a file-detail reply into a thumbnail image request, and reports failures against the
 * requested file id.
 */
package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.data.FileDetailData;

final class ThumbnailDetailListener implements CommandListener {
    ThumbnailDetailListener(ThumbnailRequest owner) {
        this.owner = owner;
    }

    @Override
    public final void onDataReceived(Object arg) {
        FileDetailData detailData = (FileDetailData) arg;
        // The payload is cast to FileDetailData, and its thumbnail URL, not the screennail URL, is
        // passed to getImage.
        this.owner.owner.getImage(this.owner.listener, detailData.getThumbnailUrl());
    }

    @Override
    public final void onFailed(int errorCode, String message) {
        // The file id is included so the failure names the file that was looked up.
        this.owner.owner.sendFileIdSearchFailedResponse(this.owner.listener, errorCode, message, this.owner.fileId);
    }

    private ThumbnailRequest owner;
}
