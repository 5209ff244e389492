/*
 * Callback for a command whose success starts a timed photo. On success it schedules a
 * PhotoTimerTask, which later sends the take-photo request with the command id and location kept
 * here. On failure it puts the take-photo state back to IDLE and converts the integer error to a
 * ResponseListener.ErrorCode for the caller.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.state.TakePhotoState;
import com.samsung.android.sdk.gear360.device.data.Location;

final class PhotoTimerListener implements CommandListener {
    /**
     * Command id and location are stored only so PhotoTimerTask can pass them to
     * sendTakePhotoRequest when the timer fires.
     */
    final CommandId commandId;
    final Camera camera;
    final TimerResponseListener listener;
    final Location location;

    PhotoTimerListener(Camera camera, TimerResponseListener timerResponseListener, CommandId commandId, Location location) {
        this.camera = camera;
        this.listener = timerResponseListener;
        this.commandId = commandId;
        this.location = location;
    }

    @Override
    public final void onFailed(int error, String reason) {
        this.camera.mStateManager.changeTakePhotoState(TakePhotoState.IDLE);
        if (this.listener != null) {
            this.listener.onFailed(ResponseListener.ErrorCode.convertFrom(error), reason);
        }
    }

    @Override
    public final void onDataReceived(Object data) {
        // The cancel flag is reset before a new timer is scheduled, and the delay comes from
        // mCurrentTimer's time.
        this.camera.mIsTimerTaskCanceled = false;
        this.camera.processTimerTask(this.listener, this.camera.mCurrentTimer.getTime(), new PhotoTimerTask(this));
    }
}
