/*
 * Handles the reply to the remaining-storage query sent before a timed photo, and decides whether
 * and how the photo is sent. The reply is tested in a fixed order: card error, zero total size, an
 * operation state of CHANGING, then RVF, ML and any other state. Every refusal sets the take-photo
 * state back to IDLE before the listener hears onFailed. The ML path hands off to
 * TimedPhotoHomeListener, which reads camera, listener and location from this object, so those
 * fields are package-private and final.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.data.RemainingStorageInformation;
import com.samsung.android.sdk.gear360.core.state.OperationState;
import com.samsung.android.sdk.gear360.core.state.PreviewState;
import com.samsung.android.sdk.gear360.core.state.TakePhotoState;
import com.samsung.android.sdk.gear360.device.data.Location;

/**
 * Storage check that gates a timed photo. Card error and size are tested before any
 * operation-state decision; a storage failure puts the take-photo state back to IDLE.
 */
final class TimedPhotoStorageCheck implements CommandListener {
    final Camera camera;
    final TimerResponseListener listener;
    final Location location;

    TimedPhotoStorageCheck(Camera camera, TimerResponseListener timerResponseListener, Location location) {
        this.camera = camera;
        this.listener = timerResponseListener;
        this.location = location;
    }

    @Override
    public final void onDataReceived(Object data) {
        // Unchecked cast: data of any other type throws ClassCastException before any state is
        // changed.
        RemainingStorageInformation info = (RemainingStorageInformation) data;
        if (info.getCardState() == RemainingStorageInformation.CardState.ERROR) {
            this.camera.mStateManager.changeTakePhotoState(TakePhotoState.IDLE);
            if (this.listener != null) {
                this.listener.onFailed(ResponseListener.ErrorCode.STORAGE_ERROR, "Storage in Gear360 Camera has error status");
            }
        } else if (info.getTotalSize() == 0) {
            // Reached only for a card not in error whose total size reads as zero; this class
            // never reads the available size.
            this.camera.mStateManager.changeTakePhotoState(TakePhotoState.IDLE);
            if (this.listener != null) {
                this.listener.onFailed(ResponseListener.ErrorCode.STORAGE_FULL, "Storage in Gear360 Camera is full");
            }
        } else if (this.camera.mStateManager.getOperationState() == OperationState.CHANGING) {
            // A change already in progress blocks the photo, and the message appends the state's
            // value.
            this.camera.mStateManager.changeTakePhotoState(TakePhotoState.IDLE);
            if (this.listener != null) {
                this.listener.onFailed(ResponseListener.ErrorCode.STATE_IMPROPER, "Current state is improper to execute operation. Operation state = " + this.camera.mStateManager.getOperationState().getValue());
            }
        } else if (this.camera.mStateManager.getOperationState() == OperationState.RVF) {
            // In RVF the preview state chooses the command: IDLE sends the photo-only command and
            // PREVIEWING sends TAKE_PHOTO_REQUEST_PHONE_CAMERA. Any other preview state matches
            // neither test, and nothing is sent.
            if (this.camera.mStateManager.getPreviewState() == PreviewState.IDLE) {
                this.camera.sendTimerTakePhotoRequest(this.listener, CommandId.TAKE_PHOTO_ONLY_REQUEST_PHONE_CAMERA, this.location);
            } else if (this.camera.mStateManager.getPreviewState() == PreviewState.PREVIEWING) {
                this.camera.sendTimerTakePhotoRequest(this.listener, CommandId.TAKE_PHOTO_REQUEST_PHONE_CAMERA, this.location);
            }
        } else {
            // ML must change to home first. TimedPhotoHomeListener sends the photo once that
            // succeeds, so return here to avoid sending it twice.
            if (this.camera.mStateManager.getOperationState() == OperationState.ML) {
                this.camera.sendOperationStateRequest(new TimedPhotoHomeListener(this), com.samsung.android.sdk.gear360.core.data.OperationState.CHANGE_TO_HOME);
                return;
            }
            // Any operation state not tested above and not ML goes straight to the photo-only
            // command.
            this.camera.sendTimerTakePhotoRequest(this.listener, CommandId.TAKE_PHOTO_ONLY_REQUEST_PHONE_CAMERA, this.location);
        }
    }

    /**
     * The storage query itself failed. The device code is mapped through ErrorCode.convertFrom.
     */
    @Override
    public final void onFailed(int error, String reason) {
        // IDLE is restored before the listener is told, as on the refusal paths in onDataReceived.
        this.camera.mStateManager.changeTakePhotoState(TakePhotoState.IDLE);
        if (this.listener != null) {
            this.listener.onFailed(ResponseListener.ErrorCode.convertFrom(error), reason);
        }
    }
}
