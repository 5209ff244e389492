// Stand-in for the CyberLink (cybergarage) UPnP stack, which no registry serves in the modified
// form this SDK calls; a small working replacement with just the members called.
package org.cybergarage.util;

/**
 * Debug messages of the UPnP stack, printed only once switched on.
 */
public final class Debug {

    private static volatile boolean enabled = false;

    private Debug() {
    }

    public static void on() {
        enabled = true;
    }

    public static void message(String message) {
        if (enabled) {
            System.out.println("CyberGarage message : " + message);
        }
    }
}
