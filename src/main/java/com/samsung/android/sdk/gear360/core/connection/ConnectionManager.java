/*
 * Defines the device connection lifecycle and command traffic. connect reports a Connection or an
 * error code through ConnectListener, and disconnect reports through DisconnectListener. isPaired
 * and isConnected query state, and ConnectionStatus names the IDLE, PAIRED, CONNECTING and
 * CONNECTED states. Commands leave through send or sendMessage. Device events reach registered
 * DeviceEventListeners, and TimeUpdateListeners receive onUpdated callbacks.
 */
package com.samsung.android.sdk.gear360.core.connection;

import com.samsung.android.sdk.gear360.core.command.Command;
import com.samsung.android.sdk.gear360.core.connection.event.DeviceEventListener;

public interface ConnectionManager {

    public enum ConnectionStatus {
        IDLE,
        PAIRED, CONNECTING,
        CONNECTED
    }

    public interface TimeUpdateListener {
        void onUpdated();
    }

    public interface ConnectListener {
        void onConnected(Connection connection);

        void onFailed(int errCode, String errMsg);
    }

    public interface DisconnectListener {
        void onDisconnected();

        void onFailed(int errCode, String errMsg);
    }

    void connect(ConnectListener listener);

    void disconnect(DisconnectListener disconnectListener);

    boolean isPaired();

    boolean isConnected();

    void send(Command cmd);

    void sendMessage(Command cmd);

    void registerEventListener(DeviceEventListener listener);

    void unregisterEventListener(DeviceEventListener listener);

    void registerTimeUpdateListener(TimeUpdateListener listener);

    void unregisterTimeUpdateListener(TimeUpdateListener listener);

}
