package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.core.data.FileDetailData;

/**
 * Performs the copy on a separate thread, using the resolved source URL and the destination,
 * listener and copy option captured by the request.
 */
final class FileManager$6$1$1 implements Runnable {
    private FileManager$6$1 parent;
    private FileDetailData fileDetail;

    FileManager$6$1$1(FileManager$6$1 parent, FileDetailData fileDetail) {
        this.parent = parent;
        this.fileDetail = fileDetail;
    }

    public final void run() {
        this.parent.parent.fileManager.requestCopyFile(this.parent.parent.listener, this.fileDetail.getFileUrl(), this.parent.parent.destinationFilePath, this.parent.parent.copyOption);
    }
}
