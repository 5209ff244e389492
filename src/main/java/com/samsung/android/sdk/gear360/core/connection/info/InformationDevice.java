/*
 * Holds the device name, version, serial number and session id that RFCOMMConnector reads from the
 * connect reply.
 */
package com.samsung.android.sdk.gear360.core.connection.info;

public class InformationDevice {

    public String version;
    public String name;
    public String serialNumber;
    public String sessionId;

}
