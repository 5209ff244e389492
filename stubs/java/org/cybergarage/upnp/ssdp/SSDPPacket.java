// Stand-in for the CyberLink (cybergarage) UPnP stack, which no registry serves in the modified
// form this SDK calls; a small working replacement with just the members called.
package org.cybergarage.upnp.ssdp;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * One SSDP datagram: a search answer ("HTTP/1.1 200 OK") or a NOTIFY, with its headers.
 */
public class SSDPPacket {

    private final String text;
    private final String firstLine;
    private final InetAddress remoteAddress;
    private final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    public SSDPPacket(byte[] data, int length, InetAddress remoteAddress) {
        this.text = new String(data, 0, length, StandardCharsets.UTF_8);
        this.remoteAddress = remoteAddress;
        String[] lines = text.split("\r?\n");
        this.firstLine = lines.length > 0 ? lines[0].trim() : "";
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.put(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
            }
        }
    }

    /**
     * @return the header's value, or null
     */
    public String getHeaderValue(String name) {
        return headers.get(name);
    }

    public boolean isNotifyRequest() {
        return firstLine.toUpperCase(Locale.US).startsWith("NOTIFY");
    }

    public boolean isByeBye() {
        return "ssdp:byebye".equalsIgnoreCase(getHeaderValue("NTS"));
    }

    public InetAddress getRemoteAddress() {
        return remoteAddress;
    }

    @Override
    public String toString() {
        return text;
    }
}
