/*
 * Holds the peer's Wi-Fi Direct mac, ssid and channel, read from the activate-upnp reply.
 */
package com.samsung.android.sdk.gear360.core.connection.info;

public class InformationWifiDirect {

    public String mac;
    public String ssid;
    public int channel;
}
