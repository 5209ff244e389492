/*
 * Receives the memory card state found by RemainingStorageCallback and decides whether to format.
 * Only the EXTERNAL state leads to the format command, which is sent with the argument "Yes". Any
 * other state, or a failure to read it, sets FormatState back to IDLE and fails the caller's
 * request.
 */
package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.data.RemainingStorageInformation;
import com.samsung.android.sdk.gear360.core.state.FormatState;
import com.samsung.android.sdk.gear360.util.Debug;

final class FormatStorageListener implements ResponseListener {
    final AbstractDevice device;
    /**
     * The caller's listener; FormatCommandListener and DatabaseUpdateListener report to it through
     * this field.
     */
    final ResponseListener listener;

    FormatStorageListener(AbstractDevice device, ResponseListener listener) {
        this.device = device;
        this.listener = listener;
    }

    @Override
    public void onSucceed(Object obj) {
        RemainingStorageInformation.CardState cardState = (RemainingStorageInformation.CardState) obj;

        // The comparison is called on the constant; any state other than EXTERNAL reports
        // STORAGE_ERROR to the caller, with the state's value in the message.
        if (RemainingStorageInformation.CardState.EXTERNAL.equals(cardState)) {
            device.connectionManager.sendMessage(device.commandFactory.createCommand(CommandId.FORMAT_DEVICE_REQUEST_PHONE_CAMERA, new FormatCommandListener(FormatStorageListener.this), "Yes"));
        } else {
            Debug.error(device.tag, "SD card state is " + cardState.getValue());

            device.stateManager.changeState(FormatState.IDLE);

            if (listener != null) {
                listener.onFailed(ErrorCode.STORAGE_ERROR, "SD card state is " + cardState.getValue());
            }
        }
    }

    @Override
    public void onFailed(ErrorCode errorCode, String reason) {
        Debug.error(device.tag, "Failed to get card state");

        // A failed card-state read also ends the format, so the state goes back to IDLE before the
        // error is passed on unchanged.
        device.stateManager.changeState(FormatState.IDLE);

        if (listener != null) {
            listener.onFailed(errorCode, reason);
        }
    }
}
