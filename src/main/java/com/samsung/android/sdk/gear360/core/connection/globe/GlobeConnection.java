/*
 * Wraps one RFCOMM link and fans its events out to two listener lists. Every received payload goes
 * to the data listeners. On disconnect, data listeners are told of the close first and plain
 * connection listeners after them. Both lists are synchronized, and each dispatch iterates over a
 * copy, so a listener may add or remove itself during a callback.
 */
package com.samsung.android.sdk.gear360.core.connection.globe;

import com.samsung.android.sdk.gear360.core.connection.Connection;
import com.samsung.android.sdk.gear360.core.connection.info.InformationDevice;
import com.samsung.android.sdk.gear360.core.connection.rfcomm.RFCOMMConnectionInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class GlobeConnection implements Connection {
    private RFCOMMConnectionInterface connection;
    private List<ConnectionListener> connectionListeners;
    private List<DataListener> dataListeners;

    /**
     * Data listeners are also ConnectionListeners, so they receive onClosed as well as payloads.
     */
    interface DataListener extends ConnectionListener {
        void onDataReceived(byte[] data);
    }

    /**
     * The lists and the link listener are set up only for a non-null link; getDeviceInfo returns
     * null when no link was given.
     */
    GlobeConnection(RFCOMMConnectionInterface connection) {
        if (connection != null) {
            this.connectionListeners = Collections.synchronizedList(new ArrayList());
            this.dataListeners = Collections.synchronizedList(new ArrayList());
            this.connection = connection;
            this.connection.setListener(new RFCOMMConnectionInterface.Listener() {
                // The protocol version byte is dropped here; only the payload reaches data
                // listeners.
                public final void onReceived(RFCOMMConnectionInterface connection, byte protocolVersion, byte[] data) {
                    for (DataListener dataListener : new ArrayList<DataListener>(dataListeners)) {
                        dataListener.onDataReceived(data);
                    }
                }

                public final void onError(RFCOMMConnectionInterface connection, byte protocolVersion, int errCode, String errMsg) {
                    for (DataListener dataListener : new ArrayList<DataListener>(dataListeners)) {
                    }
                }

                // Data listeners run first. The manager's data listener resets its status and
                // clears its connection there, so connection listeners run after that state has
                // changed.
                public final void onDisconnected(RFCOMMConnectionInterface connection) {
                    for (DataListener dataListener : new ArrayList<DataListener>(dataListeners)) {
                        dataListener.onClosed();
                    }
                    for (ConnectionListener connectionListener : new ArrayList<ConnectionListener>(connectionListeners)) {
                        connectionListener.onClosed();
                    }
                }
            });
        }
    }

    public final void addListener(ConnectionListener listener) {
        this.connectionListeners.add(listener);
    }

    public final void removeListener(ConnectionListener listener) {
        this.connectionListeners.remove(listener);
    }

    public final void addDataListener(DataListener listener) {
        this.dataListeners.add(listener);
    }

    public final InformationDevice getDeviceInfo() {
        if (this.connection != null) {
            return this.connection.getDeviceInformation();
        }
        return null;
    }
}
