package com.samsung.android.sdk.gear360.device;

import android.content.Context;

import com.samsung.android.sdk.gear360.core.command.CommandFactory;
import com.samsung.android.sdk.gear360.core.connection.ConnectionManager;

/**
 * Device reached over a core ConnectionManager. It passes its arguments on to AbstractDevice in
 * order; the app id and version given to the connection stand as hardware and software version.
 */
abstract class BaseDevice extends AbstractDevice {

    BaseDevice(Context context, String deviceName, String pairedAddress, String hardwareVersion,
            String softwareVersion, ConnectionManager connectionManager, CommandFactory commandFactory) {
        super(context, deviceName, pairedAddress, hardwareVersion, softwareVersion, connectionManager, commandFactory);
    }
}
