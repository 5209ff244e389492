// Stand-in for the CyberLink (cybergarage) UPnP stack, which no registry serves in the modified
// form this SDK calls; a small working replacement with just the members called.
package org.cybergarage.upnp;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.cybergarage.upnp.control.ControlResponse;
import org.cybergarage.upnp.xml.ActionData;
import org.cybergarage.xml.Node;
import org.cybergarage.xml.ParserException;

/**
 * An action of a service. Input values are set with setArgumentValue; postControlAction sends
 * them as a SOAP request to the service's control URL and stores the output values, the SOAP
 * response (through the action node's ActionData) and the statuses.
 */
public class Action {

    private final Service service;
    private final Node actionNode;
    private final String name;
    private final ArgumentList argumentList = new ArgumentList();
    private volatile UPnPStatus controlStatus;
    private volatile UPnPStatus status;

    Action(Service service, Node actionNode) {
        this.service = service;
        this.actionNode = actionNode;
        this.name = Device.text(actionNode, "name");
        actionNode.setUserData(new ActionData());
        Node arguments = actionNode.getNode("argumentList");
        if (arguments != null) {
            for (int i = 0; i < arguments.getNNodes(); i++) {
                Node argument = arguments.getNode(i);
                if ("argument".equals(argument.getName())) {
                    argumentList.add(new Argument(Device.text(argument, "name"),
                            "out".equalsIgnoreCase(Device.text(argument, "direction"))));
                }
            }
        }
    }

    public String getName() {
        return name;
    }

    public Node getActionNode() {
        return actionNode;
    }

    public Argument getArgument(String argumentName) {
        return argumentList.getArgument(argumentName);
    }

    /**
     * @return the argument's value, or null when the action has no such argument
     */
    public String getArgumentValue(String argumentName) {
        Argument argument = getArgument(argumentName);
        return argument == null ? null : argument.getValue();
    }

    /**
     * Values for arguments the action does not declare are ignored.
     */
    public void setArgumentValue(String argumentName, String value) {
        Argument argument = getArgument(argumentName);
        if (argument != null) {
            argument.setValue(value);
        }
    }

    public ArgumentList getOutputArgumentList() {
        ArgumentList outputs = new ArgumentList();
        for (Argument argument : argumentList) {
            if (argument.isOutput()) {
                outputs.add(argument);
            }
        }
        return outputs;
    }

    /**
     * @return the UPnP error of the last post (from a SOAP fault), or null
     */
    public UPnPStatus getControlStatus() {
        return controlStatus;
    }

    /**
     * @return the HTTP status of the last post, or code -1 when no answer came
     */
    public UPnPStatus getStatus() {
        return status;
    }

    /**
     * Sends the action and waits for the answer.
     *
     * @return true when the device answered 200 with a readable response
     */
    public synchronized boolean postControlAction() {
        controlStatus = null;
        status = null;
        ActionData actionData = (ActionData) actionNode.getUserData();
        actionData.setControlResponse(null);
        for (Argument argument : argumentList) {
            if (argument.isOutput()) {
                argument.setValue("");
            }
        }
        URL url = service.getControlURL();
        if (url == null) {
            status = new UPnPStatus(-1, "No control URL");
            return false;
        }

        StringBuilder soap = new StringBuilder();
        soap.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n")
                .append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"")
                .append(" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>")
                .append("<u:").append(name).append(" xmlns:u=\"").append(service.getServiceType()).append("\">");
        for (Argument argument : argumentList) {
            if (!argument.isOutput()) {
                soap.append('<').append(argument.getName()).append('>')
                        .append(escape(argument.getValue()))
                        .append("</").append(argument.getName()).append('>');
            }
        }
        soap.append("</u:").append(name).append("></s:Body></s:Envelope>");

        Map<String, String> headers = service.getDevice().requestHeaders();
        headers.put("CONTENT-TYPE", "text/xml; charset=\"utf-8\"");
        headers.put("SOAPACTION", "\"" + service.getServiceType() + "#" + name + "\"");
        HTTPMessage response;
        try {
            response = HTTPMessage.request("POST", url, headers, soap.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            status = new UPnPStatus(-1, e.toString());
            return false;
        }
        int code = response.getStatusCode();
        status = new UPnPStatus(code, response.getReasonPhrase());

        Node envelope;
        try {
            envelope = UPnP.getXMLParser().parse(response.getBodyText());
        } catch (ParserException e) {
            return false;
        }
        ControlResponse controlResponse = new ControlResponse(envelope);
        actionData.setControlResponse(controlResponse);
        Node body = controlResponse.getBodyNode();
        Node answer = body == null ? null : body.getNode(0);
        if (answer == null) {
            return false;
        }
        if (code != 200) {
            Node error = child(child(answer, "detail"), "UPnPError");
            if (error != null) {
                try {
                    controlStatus = new UPnPStatus(Integer.parseInt(Device.text(error, "errorCode")),
                            Device.text(error, "errorDescription"));
                } catch (NumberFormatException e) {
                    controlStatus = null;
                }
            }
            return false;
        }
        for (int i = 0; i < answer.getNNodes(); i++) {
            Node output = answer.getNode(i);
            for (Argument argument : argumentList) {
                if (argument.getName().equals(output.getName())) {
                    argument.setValue(output.getValue());
                }
            }
        }
        return true;
    }

    // child by local name, whatever its prefix
    private static Node child(Node parent, String localName) {
        if (parent == null) {
            return null;
        }
        for (int i = 0; i < parent.getNNodes(); i++) {
            Node node = parent.getNode(i);
            String nodeName = node.getName();
            if (nodeName.equals(localName) || nodeName.endsWith(":" + localName)) {
                return node;
            }
        }
        return null;
    }

    private static String escape(String value) {
        StringBuilder escaped = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&apos;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
