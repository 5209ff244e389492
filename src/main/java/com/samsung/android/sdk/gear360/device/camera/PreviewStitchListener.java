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

    /**
     * The preview change is completed only when the stitcher reports its start. The caller then
     * gets success with null data.
     */
    @Override
    public final void onStarted(long time) {
        if (this.outer.this$0.mPreviewStateController != null) {
            this.outer.this$0.mPreviewStateController.completeChangingState();
        }
        if (this.outer.val$responseListener != null) {
            this.outer.val$responseListener.onSucceed(null);
        }
    }

    @Override
    public final void onFinished() {
        // If the stitcher ends while PREVIEWING, the state is moved to IDLE and completed at once;
        // a refused move is reported as STATE_IMPROPER. In CHANGING a change is already pending
        // and only needs completing.
        if (this.outer.this$0.mStateManager.getPreviewState() == PreviewState.PREVIEWING) {
            try {
                this.outer.this$0.mPreviewStateController = this.outer.this$0.mStateManager.changePreviewState(PreviewState.IDLE);
                this.outer.this$0.mPreviewStateController.completeChangingState();
            } catch (IllegalStateException error) {
                if (this.outer.val$responseListener != null) {
                    this.outer.val$responseListener.onFailed(ResponseListener.ErrorCode.STATE_IMPROPER, error.getMessage());
                }
            }
        } else if (this.outer.this$0.mStateManager.getPreviewState() == PreviewState.CHANGING) {
            this.outer.this$0.mPreviewStateController.completeChangingState();
        }
    }

    /**
     * A stitcher failure cancels the pending preview change and is reported as UNKNOWN.
     */
    @Override
    public final void onFailed(Exception error) {
        if (this.outer.this$0.mPreviewStateController != null) {
            this.outer.this$0.mPreviewStateController.cancelChangingState();
        }
        if (this.outer.val$responseListener != null) {
            this.outer.val$responseListener.onFailed(ResponseListener.ErrorCode.UNKNOWN, error.toString());
        }
    }
}
