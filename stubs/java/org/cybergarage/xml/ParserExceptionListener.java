// Stand-in for the CyberLink (cybergarage) UPnP stack, which no registry serves in the modified
// form this SDK calls; a small working replacement with just the members called.
package org.cybergarage.xml;

/**
 * Told when an XML document received from a device cannot be parsed.
 */
public interface ParserExceptionListener {

    void occuredParserException(ParserException exception);
}
