// Stand-in for the CyberLink (cybergarage) UPnP stack, which no registry serves in the modified
// form this SDK calls; a small working replacement with just the members called.
package org.cybergarage.upnp.ssdp;

/**
 * SSDP multicast address and port.
 */
public final class SSDP {

    public static final String ADDRESS = "239.255.255.250";

    private static volatile int port = 1900;

    private SSDP() {
    }

    public static void setSSDPPort(int ssdpPort) {
        port = ssdpPort;
    }

    public static int getPort() {
        return port;
    }
}
