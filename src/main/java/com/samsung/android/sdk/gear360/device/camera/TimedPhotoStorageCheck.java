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
    final Camera this$0;
    final TimerResponseListener val$listener;
    final Location val$location;

    TimedPhotoStorageCheck(Camera camera, TimerResponseListener timerResponseListener, Location location) {
        this.this$0 = camera;
        this.val$listener = timerResponseListener;
        this.val$location = location;
    }

    @Override
    public final void onDataReceived(Object data) {
        RemainingStorageInformation info = (RemainingStorageInformation) data;
        if (info.getCardState() == RemainingStorageInformation.CardState.ERROR) {
            this.this$0.mStateManager.changeTakePhotoState(TakePhotoState.IDLE);
            if (this.val$listener != null) {
                this.val$listener.onFailed(ResponseListener.ErrorCode.STORAGE_ERROR, "Storage in Gear360 Camera has error status");
            }
        } else if (info.getTotalSize() == 0) {
            this.this$0.mStateManager.changeTakePhotoState(TakePhotoState.IDLE);
            if (this.val$listener != null) {
                this.val$listener.onFailed(ResponseListener.ErrorCode.STORAGE_FULL, "Storage in Gear360 Camera is full");
            }
        } else if (this.this$0.mStateManager.getOperationState() == OperationState.CHANGING) {
            this.this$0.mStateManager.changeTakePhotoState(TakePhotoState.IDLE);
            if (this.val$listener != null) {
                this.val$listener.onFailed(ResponseListener.ErrorCode.STATE_IMPROPER, "Current state is improper to execute operation. Operation state = " + this.this$0.mStateManager.getOperationState().getValue());
            }
        } else if (this.this$0.mStateManager.getOperationState() == OperationState.RVF) {
            if (this.this$0.mStateManager.getPreviewState() == PreviewState.IDLE) {
                this.this$0.sendTimerTakePhotoRequest(this.val$listener, CommandId.TAKE_PHOTO_ONLY_REQUEST_PHONE_CAMERA, this.val$location);
            } else if (this.this$0.mStateManager.getPreviewState() == PreviewState.PREVIEWING) {
                this.this$0.sendTimerTakePhotoRequest(this.val$listener, CommandId.TAKE_PHOTO_REQUEST_PHONE_CAMERA, this.val$location);
            }
        } else {
            // ML must change to home first. TimedPhotoHomeListener sends the photo once that
            // succeeds, so return here to avoid sending it twice.
            if (this.this$0.mStateManager.getOperationState() == OperationState.ML) {
                this.this$0.sendOperationStateRequest(new TimedPhotoHomeListener(this), com.samsung.android.sdk.gear360.core.data.OperationState.CHANGE_TO_HOME);
                return;
            }
            this.this$0.sendTimerTakePhotoRequest(this.val$listener, CommandId.TAKE_PHOTO_ONLY_REQUEST_PHONE_CAMERA, this.val$location);
        }
    }

    /**
     * The storage query itself failed. The device code is mapped through ErrorCode.convertFrom.
     */
    @Override
    public final void onFailed(int error, String reason) {
        this.this$0.mStateManager.changeTakePhotoState(TakePhotoState.IDLE);
        if (this.val$listener != null) {
            this.val$listener.onFailed(ResponseListener.ErrorCode.convertFrom(error), reason);
        }
    }
}
