// Stand-in for the CyberLink (cybergarage) UPnP stack, which no registry serves in the modified
// form this SDK calls; a small working replacement with just the members called.
package org.cybergarage.upnp;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.cybergarage.xml.Node;
import org.cybergarage.xml.ParserException;

/**
 * A root device found by a ControlPoint, read from its description document.
 */
public class Device {

    private final ControlPoint controlPoint;
    private final URL baseURL;
    private final String deviceType;
    private final String friendlyName;
    private final String udn;
    private final List<Service> serviceList = new ArrayList<Service>();

    Device(ControlPoint controlPoint, URL location, Node root) throws ParserException {
        this.controlPoint = controlPoint;
        Node deviceNode = root.getNode("device");
        if (deviceNode == null) {
            throw new ParserException("No device element in " + location);
        }
        URL base = location;
        Node urlBase = root.getNode("URLBase");
        if (urlBase != null && !urlBase.getValue().trim().isEmpty()) {
            try {
                base = new URL(urlBase.getValue().trim());
            } catch (MalformedURLException e) {
                base = location;
            }
        }
        this.baseURL = base;
        this.deviceType = text(deviceNode, "deviceType");
        this.friendlyName = text(deviceNode, "friendlyName");
        this.udn = text(deviceNode, "UDN");
        Node services = deviceNode.getNode("serviceList");
        if (services != null) {
            for (int i = 0; i < services.getNNodes(); i++) {
                Node serviceNode = services.getNode(i);
                if ("service".equals(serviceNode.getName())) {
                    serviceList.add(new Service(this, serviceNode));
                }
            }
        }
    }

    static String text(Node parent, String name) {
        Node node = parent.getNode(name);
        return node == null ? "" : node.getValue().trim();
    }

    public List<Service> getServiceList() {
        return serviceList;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    String getUDN() {
        return udn;
    }

    ControlPoint getControlPoint() {
        return controlPoint;
    }

    /**
     * @return the URL of a path given in the description, or null when it is not valid
     */
    URL absoluteURL(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        try {
            return new URL(baseURL, path);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    Map<String, String> requestHeaders() {
        Map<String, String> headers = new LinkedHashMap<String, String>();
        String userAgent = controlPoint.getUserAgent();
        if (userAgent != null) {
            headers.put("USER-AGENT", userAgent);
        }
        return headers;
    }
}
