// Stand-in for the CyberLink (cybergarage) UPnP stack, which no registry serves in the modified
// form this SDK calls; a small working replacement with just the members called.
package org.cybergarage.upnp.event;

/**
 * Told of each evented state variable a subscribed service sends.
 */
public interface EventListener {

    void eventNotifyReceived(String uuid, long seq, String varName, String value);
}
