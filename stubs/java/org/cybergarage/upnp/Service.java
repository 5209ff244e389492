// Stand-in for the CyberLink (cybergarage) UPnP stack, which no registry serves in the modified
// form this SDK calls; a small working replacement with just the members called.
package org.cybergarage.upnp;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.cybergarage.util.Debug;
import org.cybergarage.xml.Node;
import org.cybergarage.xml.ParserException;

/**
 * A service of a device. Its actions are read from the service description (SCPD) when first
 * asked for.
 */
public class Service {

    private final Device device;
    private final String serviceType;
    private final String scpdURL;
    private final String controlURL;
    private final String eventSubURL;
    private List<Action> actionList;
    private volatile String sid;

    Service(Device device, Node serviceNode) {
        this.device = device;
        this.serviceType = Device.text(serviceNode, "serviceType");
        this.scpdURL = Device.text(serviceNode, "SCPDURL");
        this.controlURL = Device.text(serviceNode, "controlURL");
        this.eventSubURL = Device.text(serviceNode, "eventSubURL");
    }

    public String getServiceType() {
        return serviceType;
    }

    /**
     * @return the actions of the service; empty when its description cannot be had
     */
    public synchronized List<Action> getActionList() {
        if (actionList == null) {
            actionList = new ArrayList<Action>();
            URL url = device.absoluteURL(scpdURL);
            if (url == null) {
                return actionList;
            }
            try {
                HTTPMessage response = HTTPMessage.request("GET", url, device.requestHeaders(), null);
                if (response.getStatusCode() != 200) {
                    Debug.message("SCPD " + url + " : " + response.startLine);
                    return actionList;
                }
                Node scpd = UPnP.getXMLParser().parse(response.getBodyText());
                Node actions = scpd.getNode("actionList");
                if (actions != null) {
                    for (int i = 0; i < actions.getNNodes(); i++) {
                        Node actionNode = actions.getNode(i);
                        if ("action".equals(actionNode.getName())) {
                            actionList.add(new Action(this, actionNode));
                        }
                    }
                }
            } catch (IOException e) {
                Debug.message("SCPD " + url + " : " + e);
                actionList = null;
                return new ArrayList<Action>();
            } catch (ParserException e) {
                device.getControlPoint().notifyParserException(e);
            }
        }
        return actionList;
    }

    Device getDevice() {
        return device;
    }

    URL getControlURL() {
        return device.absoluteURL(controlURL);
    }

    URL getEventSubURL() {
        return device.absoluteURL(eventSubURL);
    }

    String getSID() {
        return sid;
    }

    void setSID(String sid) {
        this.sid = sid;
    }
}
