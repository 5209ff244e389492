/*
 * Reports one connect attempt: the opened connection on success, or else an error code and
 * message.
 */
package com.samsung.android.sdk.gear360.core.connection.upnp;

/**
 * Outcome of UpnpManager.connect.
 */
public interface UpnpConnectionListener {

    void onSuccess(UpnpConnectionInterface connection);

    void onFail(int errorCode, String errorMessage);
}
