/*
 * Checked exception that carries only a message, with no cause.
 */
package org.cybergarage.upnp;

public class SocketAddressException extends Exception {

    static final long serialVersionUID = 1304031804678079510L;


    public SocketAddressException(String message) {
        super(message);
    }

}
