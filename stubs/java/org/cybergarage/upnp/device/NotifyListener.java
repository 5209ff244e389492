// Stand-in for the CyberLink (cybergarage) UPnP stack, which no registry serves in the modified
// form this SDK calls; a small working replacement with just the members called.
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.ssdp.SSDPPacket;

/**
 * Told of each SSDP NOTIFY (alive / byebye) heard.
 */
public interface NotifyListener {

    void deviceNotifyReceived(SSDPPacket packet);
}
