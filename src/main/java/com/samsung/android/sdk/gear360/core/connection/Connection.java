/*
 * Represents an open link to a device. It exposes the device information and tells registered
 * listeners through onClosed when the link closes.
 */
package com.samsung.android.sdk.gear360.core.connection;

import com.samsung.android.sdk.gear360.core.connection.info.InformationDevice;

public interface Connection {
    InformationDevice getDeviceInfo();
    public interface ConnectionListener {
        void onClosed();
    }
    void addListener(ConnectionListener listener);
    void removeListener(ConnectionListener listener);
}
