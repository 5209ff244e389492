/*
 * Reads the camera and caller listener through the PreviewAllInfoListener that created it. A start
 * completes the pending change and reports success with null data. A stitcher failure cancels the
 * change and reports UNKNOWN with the exception text. When stitching finishes, the preview state
 * is settled according to whether it is PREVIEWING or still CHANGING.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.state.PreviewState;
import com.samsung.android.sdk.gear360.core.stitching.common.FrameStitch;

/**
 * Follows the stitcher for a preview started in PreviewAllInfoListener, and each callback settles
 * mPreviewStateController.
 */
final class PreviewStitchListener implements FrameStitch.StitchListener {
    private PreviewAllInfoListener outer;

    PreviewStitchListener(PreviewAllInfoListener outer) {
        this.outer = outer;
    }

    @Override
    public final void onStarted(long time) {
        if (this.outer.camera.mPreviewStateController != null) {
            this.outer.camera.mPreviewStateController.completeChangingState();
        }
        if (this.outer.responseListener != null) {
            this.outer.responseListener.onSucceed(null);
        }
    }

    @Override
    public final void onFinished() {
        // If the preview was running, a new change to IDLE is begun and completed at once. Its
        // controller replaces mPreviewStateController.
        if (this.outer.camera.mStateManager.getPreviewState() == PreviewState.PREVIEWING) {
            try {
                this.outer.camera.mPreviewStateController = this.outer.camera.mStateManager.changePreviewState(PreviewState.IDLE);
                this.outer.camera.mPreviewStateController.completeChangingState();
            } catch (IllegalStateException error) {
                if (this.outer.responseListener != null) {
                    this.outer.responseListener.onFailed(ResponseListener.ErrorCode.STATE_IMPROPER, error.getMessage());
                }
            }
        } else if (this.outer.camera.mStateManager.getPreviewState() == PreviewState.CHANGING) {
            this.outer.camera.mPreviewStateController.completeChangingState();
        }
    }

    @Override
    public final void onFailed(Exception error) {
        if (this.outer.camera.mPreviewStateController != null) {
            this.outer.camera.mPreviewStateController.cancelChangingState();
        }
        if (this.outer.responseListener != null) {
            this.outer.responseListener.onFailed(ResponseListener.ErrorCode.UNKNOWN, error.toString());
        }
    }
}
