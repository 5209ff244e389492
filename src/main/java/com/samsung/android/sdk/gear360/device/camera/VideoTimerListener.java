package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.device.data.Location;

/**
 * Once the timer request is accepted, this starts the countdown and then recording.
 */
final class VideoTimerListener implements CommandListener {
    final Camera this$0;
    final TimerResponseListener val$listener;
    final Location val$location;

    VideoTimerListener(Camera camera, TimerResponseListener timerResponseListener, Location location) {
        this.this$0 = camera;
        this.val$listener = timerResponseListener;
        this.val$location = location;
    }

    @Override
    public final void onFailed(int error, String reason) {
        // A rejected timer request cancels the pending recording-state change.
        if (this.this$0.mRecordingStateController != null) {
            this.this$0.mRecordingStateController.cancelChangingState();
        }
        if (this.val$listener != null) {
            this.val$listener.onFailed(ResponseListener.ErrorCode.convertFrom(error), reason);
        }
    }

    @Override
    public final void onDataReceived(Object data) {
        // Reset so a cancel flag from an earlier countdown does not carry over.
        this.this$0.mIsTimerTaskCanceled = false;
        this.this$0.processTimerTask(this.val$listener, this.this$0.mCurrentTimer.getTime(), new VideoTimerTask(this));
    }
}
