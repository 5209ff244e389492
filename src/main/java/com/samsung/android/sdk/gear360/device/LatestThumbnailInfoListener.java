/*
 * Handles the full device-information answer in the latest-thumbnail chain and turns it into a
 * thumbnail fetch. The last file URL is read from the snapshot. Then
 * FileManager.getLatestThumbnail is called with the caller's listener, or, for an idle RVF camera,
 * a mode change to HOME runs first and LatestThumbnailHomeListener makes the same fetch
 * afterwards. A failed info command ends the chain at the caller's listener.
 */
package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.data.AllInformation;
import com.samsung.android.sdk.gear360.core.state.OperationState;
import com.samsung.android.sdk.gear360.core.state.PreviewState;
import com.samsung.android.sdk.gear360.core.state.RecordingState;
import com.samsung.android.sdk.gear360.util.Debug;

final class LatestThumbnailInfoListener implements CommandListener {
    LatestThumbnailInfoListener(LatestThumbnailRequest owner) {
        this.owner = owner;
    }

    @Override
    public final void onDataReceived(Object arg) {
        // The latest file name comes from the setting information in the full device snapshot.
        String fileName = ((AllInformation) arg).getSettingInformation().getLastFileUrl();
        if (this.owner.owner.mStateManager != null) {
            // Only RVF with preview and recording both IDLE is switched to HOME before fetching.
            // Any other state, or no state manager, fetches directly.
            if (this.owner.owner.mStateManager.getOperationState().equals(OperationState.RVF) && this.owner.owner.mStateManager.getPreviewState().equals(PreviewState.IDLE) && this.owner.owner.mStateManager.getRecordingState().equals(RecordingState.IDLE)) {
                // Passing this lets the HOME listener reach the caller's listener and FileManager
                // through its owner links.
                this.owner.owner.changeOperationMode(new LatestThumbnailHomeListener(this, fileName), OperationState.HOME);
            } else {
                this.owner.owner.getLatestThumbnail(this.owner.listener, fileName);
            }
        } else {
            this.owner.owner.getLatestThumbnail(this.owner.listener, fileName);
        }
    }

    @Override
    public final void onFailed(int code, String message) {
        Debug.error(FileManager.TAG, "onError code : " + code + " , message : " + message);
        if (this.owner.listener != null) {
            // The command layer's int code is mapped to an ErrorCode for the caller.
            this.owner.listener.onFailed(ResponseListener.ErrorCode.convertFrom(code), message);
        }
    }

    final LatestThumbnailRequest owner;
}
