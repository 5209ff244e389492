package com.samsung.android.sdk.gear360.core.connection.wifidirect;

/**
 * Wi-Fi Direct link events reported by WifiDirectManager.
 */
public interface ConnectionStatusListener {

    void onConnected(String ip, String mac);

    void onFailed(String errorMessage);

    void onDisconnected();

    void onDiscoveryPeersFinished();
}
