/*
 * Callback for a switch to HOME mode made before fetching the latest thumbnail. Either outcome
 * leads to getLatestThumbnail with the stored file name, and the result goes to the listener
 * reached through LatestThumbnailInfoListener's owner.
 */
package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.util.Debug;

final class LatestThumbnailHomeListener implements ResponseListener {
    LatestThumbnailHomeListener(LatestThumbnailInfoListener owner, String fileName) {
        this.owner = owner;
        this.fileName = fileName;
    }

    @Override
    public final void onSucceed(Object obj) {
        Debug.debug(FileManager.TAG, "operationMode changed to HOME");
        this.owner.owner.owner.getLatestThumbnail(this.owner.owner.listener, this.fileName);
    }

    @Override
    public final void onFailed(ErrorCode code, String message) {
        // A failed mode switch is only logged, and the thumbnail fetch is still attempted, so the
        // caller gets the fetch result rather than the mode error.
        Debug.error(FileManager.TAG, "onError code : " + code + " , message : " + message);
        this.owner.owner.owner.getLatestThumbnail(this.owner.owner.listener, this.fileName);
    }

    private String fileName;
    private LatestThumbnailInfoListener owner;
}
