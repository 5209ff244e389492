// Stand-in for the CyberLink (cybergarage) UPnP stack, which no registry serves in the modified
// form this SDK calls; a small working replacement with just the members called.
package org.cybergarage.upnp.xml;

import org.cybergarage.upnp.control.ControlResponse;

/**
 * Data attached to an action's node: the last control response received for it.
 */
public class ActionData {

    private ControlResponse controlResponse;

    public ControlResponse getControlResponse() {
        return controlResponse;
    }

    public void setControlResponse(ControlResponse controlResponse) {
        this.controlResponse = controlResponse;
    }
}
