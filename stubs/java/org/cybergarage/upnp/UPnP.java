// Stand-in for the CyberLink (cybergarage) UPnP stack, which no registry serves in the modified
// form this SDK calls; a small working replacement with just the members called.
package org.cybergarage.upnp;

import org.cybergarage.xml.Parser;

/**
 * Shared helpers of the UPnP stack.
 */
public final class UPnP {

    private static final Parser XML_PARSER = new Parser();

    private UPnP() {
    }

    public static Parser getXMLParser() {
        return XML_PARSER;
    }
}
