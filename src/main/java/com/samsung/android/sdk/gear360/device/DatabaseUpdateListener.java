/*
 * Last step of the format chain: once the file manager has finished updating its database, it sets
 * FormatState back to IDLE and reports to the caller of formatStorage. The device and the caller
 * are reached through FormatCommandListener's formatStorageListener field.
 */
package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.state.FormatState;
import com.samsung.android.sdk.gear360.util.Debug;

final class DatabaseUpdateListener implements CommandListener {
    private FormatCommandListener outerListener;

    DatabaseUpdateListener(FormatCommandListener outerListener) {
        this.outerListener = outerListener;
    }

    @Override
    public void onFailed(int code, String message) {
        Debug.error(outerListener.formatStorageListener.device.tag, "update DB failed. code: " + code + " message: " + message);

        // The format command has already succeeded by this point, so a failed database update is
        // only logged and the caller still gets onSucceed.
        outerListener.formatStorageListener.device.stateManager.changeState(FormatState.IDLE);

        if (outerListener.formatStorageListener.listener != null) {
            outerListener.formatStorageListener.listener.onSucceed(null);
        }
    }

    @Override
    public void onDataReceived(Object obj) {
        Debug.info(outerListener.formatStorageListener.device.tag, "update DB succeed");

        // IDLE is set before the caller is told, in both outcomes.
        outerListener.formatStorageListener.device.stateManager.changeState(FormatState.IDLE);

        if (outerListener.formatStorageListener.listener != null) {
            outerListener.formatStorageListener.listener.onSucceed(null);
        }
    }
}
