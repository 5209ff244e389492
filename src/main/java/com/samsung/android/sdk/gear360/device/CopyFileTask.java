/*
 * Background job that hands the file URL from the detail record to the file manager's copy
 * routine, along with the destination path, listener and copy option held by the originating
 * CopyFileRequest.
 */
package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.core.data.FileDetailData;

final class CopyFileTask implements Runnable {
    private CopyFileDetailListener parent;
    private FileDetailData fileDetail;

    CopyFileTask(CopyFileDetailListener parent, FileDetailData fileDetail) {
        this.parent = parent;
        this.fileDetail = fileDetail;
    }

    public final void run() {
        this.parent.parent.fileManager.requestCopyFile(this.parent.parent.listener, this.fileDetail.getFileUrl(), this.parent.parent.destinationFilePath, this.parent.parent.copyOption);
    }
}
