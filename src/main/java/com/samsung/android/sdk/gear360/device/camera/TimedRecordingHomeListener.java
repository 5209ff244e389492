package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.state.ShootingState;

/**
 * Continues a timed recording after leaving ML. The shooting state is read again here: TIME_LAPSE
 * starts a time-lapse, anything else a video.
 */
final class TimedRecordingHomeListener implements CommandListener {
    private TimedRecordingStorageCheck outer;

    TimedRecordingHomeListener(TimedRecordingStorageCheck outer) {
        this.outer = outer;
    }

    /**
     * A failed switch cancels the pending recording-state change.
     */
    @Override
    public final void onFailed(int error, String reason) {
        if (this.outer.this$0.mRecordingStateController != null) {
            this.outer.this$0.mRecordingStateController.cancelChangingState();
        }
        if (this.outer.val$listener != null) {
            this.outer.val$listener.onFailed(ResponseListener.ErrorCode.convertFrom(error), reason);
        }
    }

    @Override
    public final void onDataReceived(Object data) {
        if (this.outer.this$0.mStateManager.getShootingState() == ShootingState.TIME_LAPSE) {
            this.outer.this$0.sendTimerStartTimeLapseRequest(this.outer.val$listener, this.outer.val$location);
        } else {
            this.outer.this$0.sendTimerStartRecordingVideoRequest(this.outer.val$listener, this.outer.val$location);
        }
    }
}
