/*
 * Handles the remaining-storage reply sent before a timed video or time-lapse and starts the
 * matching timer request. Checks run in order: card error, zero available size, CHANGING operation
 * state, ML, then the shooting state. Each refusal cancels the pending recording-state change when
 * a controller exists, then reports to the listener. In ML the camera is first asked to change to
 * home, and TimedRecordingHomeListener, which reads this object's fields, picks time-lapse or
 * video once that succeeds.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.data.RemainingStorageInformation;
import com.samsung.android.sdk.gear360.core.state.OperationState;
import com.samsung.android.sdk.gear360.core.state.ShootingState;
import com.samsung.android.sdk.gear360.device.data.Location;

/**
 * Storage check that gates a timed recording or time-lapse. Here zero available size counts as
 * full, and storage is tested before any state decision; a storage failure cancels the pending
 * recording-state change.
 */
final class TimedRecordingStorageCheck implements CommandListener {
    final Camera camera;
    final TimerResponseListener listener;
    final Location location;

    TimedRecordingStorageCheck(Camera camera, TimerResponseListener timerResponseListener, Location location) {
        this.camera = camera;
        this.listener = timerResponseListener;
        this.location = location;
    }

    @Override
    public final void onDataReceived(Object data) {
        // Unchecked cast: a reply of another type throws ClassCastException and nothing is
        // cancelled.
        RemainingStorageInformation info = (RemainingStorageInformation) data;
        if (info.getCardState() == RemainingStorageInformation.CardState.ERROR) {
            // With no controller the cancel is skipped, but the listener is still told.
            if (this.camera.mRecordingStateController != null) {
                this.camera.mRecordingStateController.cancelChangingState();
            }
            if (this.listener != null) {
                this.listener.onFailed(ResponseListener.ErrorCode.STORAGE_ERROR, "Storage in Gear360 Camera has error status");
            }
        } else if (info.getAvailableSize() == 0) {
            if (this.camera.mRecordingStateController != null) {
                this.camera.mRecordingStateController.cancelChangingState();
            }
            if (this.listener != null) {
                this.listener.onFailed(ResponseListener.ErrorCode.STORAGE_FULL, "Storage in Gear360 Camera is full");
            }
        } else if (this.camera.mStateManager.getOperationState() == OperationState.CHANGING) {
            if (this.camera.mRecordingStateController != null) {
                this.camera.mRecordingStateController.cancelChangingState();
            }
            if (this.listener != null) {
                this.listener.onFailed(ResponseListener.ErrorCode.STATE_IMPROPER, "Current state is improper to execute operation. Operation state = " + this.camera.mStateManager.getOperationState().getValue());
            }
        } else if (this.camera.mStateManager.getOperationState() == OperationState.ML) {
            // As one branch of the else-if chain, this sends no capture request itself; the home
            // listener sends it after the switch succeeds.
            this.camera.sendOperationStateRequest(new TimedRecordingHomeListener(this), com.samsung.android.sdk.gear360.core.data.OperationState.CHANGE_TO_HOME);
        } else if (this.camera.mStateManager.getShootingState() == ShootingState.TIME_LAPSE) {
            // Outside ML the shooting state is read now: TIME_LAPSE starts the timed time-lapse,
            // any other shooting state the timed video.
            this.camera.sendTimerStartTimeLapseRequest(this.listener, this.location);
        } else {
            this.camera.sendTimerStartRecordingVideoRequest(this.listener, this.location);
        }
    }

    /**
     * The storage query failed, and the device code is mapped through ErrorCode.convertFrom.
     */
    @Override
    public final void onFailed(int error, String reason) {
        if (this.camera.mRecordingStateController != null) {
            this.camera.mRecordingStateController.cancelChangingState();
        }
        if (this.listener != null) {
            this.listener.onFailed(ResponseListener.ErrorCode.convertFrom(error), reason);
        }
    }
}
