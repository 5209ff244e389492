package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.state.TakePhotoState;
import com.samsung.android.sdk.gear360.device.data.Location;

/**
 * Once the device accepts the timer request, this starts the countdown and sends the photo when it
 * ends.
 */
final class PhotoTimerListener implements CommandListener {
    final CommandId val$commandId;
    final Camera this$0;
    final TimerResponseListener val$listener;
    final Location val$location;

    PhotoTimerListener(Camera camera, TimerResponseListener timerResponseListener, CommandId commandId, Location location) {
        this.this$0 = camera;
        this.val$listener = timerResponseListener;
        this.val$commandId = commandId;
        this.val$location = location;
    }

    @Override
    public final void onFailed(int error, String reason) {
        // A rejected timer request puts the take-photo state back to IDLE.
        this.this$0.mStateManager.changeTakePhotoState(TakePhotoState.IDLE);
        if (this.val$listener != null) {
            this.val$listener.onFailed(ResponseListener.ErrorCode.convertFrom(error), reason);
        }
    }

    @Override
    public final void onDataReceived(Object data) {
        // Reset before each countdown so a cancel flag left from an earlier run does not carry
        // over.
        this.this$0.mIsTimerTaskCanceled = false;
        this.this$0.processTimerTask(this.val$listener, this.this$0.mCurrentTimer.getTime(), new PhotoTimerTask(this));
    }
}
