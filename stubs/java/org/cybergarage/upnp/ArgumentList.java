// Stand-in for the CyberLink (cybergarage) UPnP stack, which no registry serves in the modified
// form this SDK calls; a small working replacement with just the members called.
package org.cybergarage.upnp;

import java.util.ArrayList;

/**
 * Arguments of an action in declaration order.
 */
public class ArgumentList extends ArrayList<Argument> {

    /**
     * @return the first argument with this name, or null
     */
    public Argument getArgument(String name) {
        for (Argument argument : this) {
            if (argument.getName().equals(name)) {
                return argument;
            }
        }
        return null;
    }
}
