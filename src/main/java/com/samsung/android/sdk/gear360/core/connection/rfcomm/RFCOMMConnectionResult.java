/*
 * Groups the callbacks for RFCOMM connection attempts: ConnectListener receives the opened
 * connection or an error, and DisconnectListener receives the outcome of closing.
 */
package com.samsung.android.sdk.gear360.core.connection.rfcomm;

/**
 * Callbacks for opening and closing an RFCOMM connection.
 *
 * @hide
 */
public final class RFCOMMConnectionResult {

    private RFCOMMConnectionResult() {
    }

    public interface ConnectListener {
        void onSuccess(RFCOMMConnectionInterface connection);

        void onFail(int errorCode, String errorMessage);
    }

    public interface DisconnectListener {
        void onSuccess();

        void onFail(int errorCode, String errorMessage);
    }
}
