// Stand-in for the CyberLink (cybergarage) UPnP stack, which no registry serves in the modified
// form this SDK calls; a small working replacement with just the members called.
package org.cybergarage.upnp.ssdp;

/**
 * SSDP multicast address and port. Searches go to the group, unless the system properties
 * ssdp.address and ssdp.port name another host and port (such as a stand-in camera on this
 * machine).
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
        return Integer.getInteger("ssdp.port", port);
    }

    /**
     * @return the address searches are sent to
     */
    public static String getAddress() {
        return System.getProperty("ssdp.address", ADDRESS);
    }
}
