/*
 * Handles the reply to the format command sent by FormatStorageListener. On failure it returns
 * FormatState to IDLE and passes the mapped error on. On success it leaves the state at FORMATTING
 * and hands off to the file manager's database update, which DatabaseUpdateListener finishes.
 */
package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.state.FormatState;
import com.samsung.android.sdk.gear360.util.Debug;

final class FormatCommandListener implements CommandListener {
    /**
     * Package-visible so DatabaseUpdateListener can reach the device and the caller through it.
     */
    final FormatStorageListener formatStorageListener;

    FormatCommandListener(FormatStorageListener formatStorageListener) {
        this.formatStorageListener = formatStorageListener;
    }

    @Override
    public void onFailed(int errorNo, String message) {
        Debug.error(formatStorageListener.device.tag, "Failed FORMAT_DEVICE_REQUEST_PHONE_CAMERA"
                + ". Code: " + errorNo + " Message: " + (message == null ? "" : message));

        formatStorageListener.device.stateManager.changeState(FormatState.IDLE);

        if (formatStorageListener.listener != null) {
            formatStorageListener.listener.onFailed(ResponseListener.ErrorCode.convertFrom(errorNo), message);
        }
    }

    @Override
    public void onDataReceived(Object obj) {
        // Neither the IDLE change nor the caller callback happens here; both are left to
        // DatabaseUpdateListener after the database update.
        Debug.info(formatStorageListener.device.tag, "Success FORMAT_DEVICE_REQUEST_PHONE_CAMERA");

        // Update the file database
        formatStorageListener.device.fileManager.updateDataBase(new DatabaseUpdateListener(FormatCommandListener.this));
    }
}
