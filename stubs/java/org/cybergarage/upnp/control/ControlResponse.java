// Stand-in for the CyberLink (cybergarage) UPnP stack, which no registry serves in the modified
// form this SDK calls; a small working replacement with just the members called.
package org.cybergarage.upnp.control;

import org.cybergarage.xml.Node;

/**
 * The SOAP envelope a device answered an action with.
 */
public class ControlResponse {

    private final Node envelope;

    public ControlResponse(Node envelope) {
        this.envelope = envelope;
    }

    /**
     * @return the envelope's Body element (its first child is the action response), or null
     */
    public Node getBodyNode() {
        if (envelope == null) {
            return null;
        }
        for (int i = 0; i < envelope.getNNodes(); i++) {
            Node node = envelope.getNode(i);
            String name = node.getName();
            if (name.equals("Body") || name.endsWith(":Body")) {
                return node;
            }
        }
        return null;
    }
}
