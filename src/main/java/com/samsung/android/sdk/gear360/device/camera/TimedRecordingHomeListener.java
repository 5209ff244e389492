/*
 * Callback for a command sent from TimedRecordingStorageCheck, which supplies the camera, listener
 * and location. Success picks the timed request by the current shooting state. Failure cancels the
 * pending recording-state change before the converted error reaches the caller.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.state.ShootingState;

final class TimedRecordingHomeListener implements CommandListener {
    private TimedRecordingStorageCheck outer;

    TimedRecordingHomeListener(TimedRecordingStorageCheck outer) {
        this.outer = outer;
    }

    @Override
    public final void onFailed(int error, String reason) {
        if (this.outer.camera.mRecordingStateController != null) {
            this.outer.camera.mRecordingStateController.cancelChangingState();
        }
        if (this.outer.listener != null) {
            this.outer.listener.onFailed(ResponseListener.ErrorCode.convertFrom(error), reason);
        }
    }

    @Override
    public final void onDataReceived(Object data) {
        // A shooting state of TIME_LAPSE sends the timed time-lapse request; every other shooting
        // state sends the timed video recording request.
        if (this.outer.camera.mStateManager.getShootingState() == ShootingState.TIME_LAPSE) {
            this.outer.camera.sendTimerStartTimeLapseRequest(this.outer.listener, this.outer.location);
        } else {
            this.outer.camera.sendTimerStartRecordingVideoRequest(this.outer.listener, this.outer.location);
        }
    }
}
