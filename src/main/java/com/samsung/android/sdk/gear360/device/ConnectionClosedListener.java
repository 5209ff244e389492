/*
 * Tells every registered connection-status listener that the connection closed, then empties the
 * list so listeners have to register again after a new connect.
 */
package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.core.connection.Connection;

import java.util.ArrayList;
import java.util.List;

final class ConnectionClosedListener implements Connection.ConnectionListener {

    private ConnectCallback outerCallback;

    ConnectionClosedListener(ConnectCallback outerCallback) {
        this.outerCallback = outerCallback;
    }

    @Override
    public void onClosed() {
        AbstractDevice device = outerCallback.device;

        List<Device.ConnectionStatusListener> connectionStatusListeners = device.connectionStatusListeners;
        // A copy is iterated so a listener that removes itself during onClosed does not break the
        // loop.
        for (Device.ConnectionStatusListener connectionStatusListener : new ArrayList<>(connectionStatusListeners)) {
            connectionStatusListener.onClosed();
        }
        // Remove all Connection Status Listener
        connectionStatusListeners.clear();
    }
}
