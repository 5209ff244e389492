/*
 * Callback for a command whose success starts a timed video recording. On success it clears the
 * timer-cancel flag and schedules a VideoTimerTask after mCurrentTimer's time. On failure it
 * cancels any pending recording-state change and forwards the converted error to the caller.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.device.data.Location;

final class VideoTimerListener implements CommandListener {
    final Camera camera;
    final TimerResponseListener listener;
    final Location location;

    VideoTimerListener(Camera camera, TimerResponseListener timerResponseListener, Location location) {
        this.camera = camera;
        this.listener = timerResponseListener;
        this.location = location;
    }

    @Override
    public final void onFailed(int error, String reason) {
        if (this.camera.mRecordingStateController != null) {
            this.camera.mRecordingStateController.cancelChangingState();
        }
        if (this.listener != null) {
            this.listener.onFailed(ResponseListener.ErrorCode.convertFrom(error), reason);
        }
    }

    @Override
    public final void onDataReceived(Object data) {
        this.camera.mIsTimerTaskCanceled = false;
        this.camera.processTimerTask(this.listener, this.camera.mCurrentTimer.getTime(), new VideoTimerTask(this));
    }
}
