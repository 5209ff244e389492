/*
 * Runnable that requests a preview image from the file URL in the detail data, reporting to the
 * listener of the PreviewImageRequest reached through PreviewImageDetailListener.
 */
package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.core.data.FileDetailData;

final class PreviewImageLoader implements Runnable {
    PreviewImageLoader(PreviewImageDetailListener owner, FileDetailData fileDetailData) {
        this.owner = owner;
        this.detailData = fileDetailData;
    }

    public final void run() {
        // The URL is read from detailData only at run time, not at construction.
        this.owner.owner.owner.requestPreviewImage(this.owner.owner.listener, this.detailData.getFileUrl());
    }

    private FileDetailData detailData;
    private PreviewImageDetailListener owner;
}
