package io.almetec.android.sdk.main.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Remembers and rejoins the phone's Wi-Fi network, for uploads after a 360 camera's own Wi-Fi was
 * used.
 */
public class ConnectionManager {

    /**
     * The network id of the Wi-Fi the phone is on, or -1 when it is on none.
     */
    public static int getCurrentNetworkId(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return -1;
        }
        WifiInfo info = wifi.getConnectionInfo();
        return info == null ? -1 : info.getNetworkId();
    }

    /**
     * Asks the system to join the configured network with this id; the result arrives later as a
     * connectivity change.
     */
    public static boolean connectToWifi(Context context, int networkId) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null || networkId == -1) {
            return false;
        }
        if (!wifi.isWifiEnabled()) {
            wifi.setWifiEnabled(true);
        }
        return wifi.enableNetwork(networkId, true) && wifi.reconnect();
    }
}
