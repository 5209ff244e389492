/*
 * Reduces the reply to the remaining-storage request to its card state and passes that to the
 * given listener, which formatStorage supplies as a FormatStorageListener. A null reply becomes a
 * RESPONSE_INVALID failure, and command failures map their int code through ErrorCode.convertFrom.
 */
package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.data.RemainingStorageInformation;
import com.samsung.android.sdk.gear360.util.Debug;

final class RemainingStorageCallback implements CommandListener {
    private AbstractDevice device;
    private ResponseListener listener;

    RemainingStorageCallback(AbstractDevice device, ResponseListener listener) {
        this.device = device;
        this.listener = listener;
    }

    @Override
    public void onDataReceived(Object obj) {
        RemainingStorageInformation remainingStorageInfo = (RemainingStorageInformation) obj;
        // Guards the getCardState call below, so a missing reply fails the request instead of
        // throwing.
        if (remainingStorageInfo == null) {
            Debug.error(device.tag, "RemainingStorageInformation is null");
            if (listener != null) {
                listener.onFailed(ResponseListener.ErrorCode.RESPONSE_INVALID, "RemainingStorageInformation is null");
            }
            return;
        }

        Debug.info(device.tag, "Success to getCardState() " + remainingStorageInfo.getCardState());

        if (listener != null) {
            listener.onSucceed(remainingStorageInfo.getCardState());
        }
    }

    @Override
    public void onFailed(int errorNo, String message) {
        Debug.error(device.tag, "Failed to getCardStatus()");

        // The message is passed on as received, while the log line omits it.
        if (listener != null) {
            listener.onFailed(ResponseListener.ErrorCode.convertFrom(errorNo)
                    , message);
        }
    }
}
