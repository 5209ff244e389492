// Stand-in for the CyberLink (cybergarage) UPnP stack, which no registry serves in the modified
// form this SDK calls; a small working replacement with just the members called.
package org.cybergarage.upnp;

/**
 * One argument of an action, as declared in the service description.
 */
public class Argument {

    private final String name;
    private final boolean output;
    private String value = "";

    Argument(String name, boolean output) {
        this.name = name;
        this.output = output;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    void setValue(String value) {
        this.value = value == null ? "" : value;
    }

    boolean isOutput() {
        return output;
    }
}
