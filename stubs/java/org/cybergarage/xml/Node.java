// Stand-in for the CyberLink (cybergarage) UPnP stack, which no registry serves in the modified
// form this SDK calls; a small working replacement with just the members called.
package org.cybergarage.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One XML element: its qualified name as written (e.g. "dc:title"), its attributes, its child
 * elements and its text, plus an object a user may attach to it.
 */
public class Node {

    private final String name;
    private String value = "";
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    private final List<Node> nodes = new ArrayList<Node>();
    private Object userData;

    public Node(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the element's own text, "" when it has none
     */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value == null ? "" : value;
    }

    /**
     * @return the attribute's value, "" when the element has no such attribute
     */
    public String getAttributeValue(String name) {
        String attribute = attributes.get(name);
        return attribute == null ? "" : attribute;
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public int getNNodes() {
        return nodes.size();
    }

    public Node getNode(int index) {
        return (index >= 0 && index < nodes.size()) ? nodes.get(index) : null;
    }

    /**
     * @return the first child element with this name, or null
     */
    public Node getNode(String name) {
        for (Node node : nodes) {
            if (node.name.equals(name)) {
                return node;
            }
        }
        return null;
    }

    public void addNode(Node node) {
        nodes.add(node);
    }

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }
}
