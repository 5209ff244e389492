/*
 * Callback for a command sent from TimedPhotoStorageCheck, which supplies the camera, listener and
 * location. On success it asks the camera to send the timed take-photo request with
 * TAKE_PHOTO_ONLY_REQUEST_PHONE_CAMERA. On failure it puts the take-photo state back to IDLE and
 * forwards the converted error to the caller.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.state.TakePhotoState;

final class TimedPhotoHomeListener implements CommandListener {
    private TimedPhotoStorageCheck outer;

    TimedPhotoHomeListener(TimedPhotoStorageCheck outer) {
        this.outer = outer;
    }

    @Override
    public final void onFailed(int error, String reason) {
        this.outer.camera.mStateManager.changeTakePhotoState(TakePhotoState.IDLE);
        if (this.outer.listener != null) {
            this.outer.listener.onFailed(ResponseListener.ErrorCode.convertFrom(error), reason);
        }
    }

    @Override
    public final void onDataReceived(Object data) {
        // The reply data is ignored; success alone moves the timed photo to its next request.
        this.outer.camera.sendTimerTakePhotoRequest(this.outer.listener, CommandId.TAKE_PHOTO_ONLY_REQUEST_PHONE_CAMERA, this.outer.location);
    }
}
