package com.samsung.android.sdk.gear360.device;

import android.content.Context;

import com.samsung.android.sdk.gear360.core.command.GlobeCommandFactory;
import com.samsung.android.sdk.gear360.core.connection.globe.GlobeConnectionManager;

/**
 * Device that wires BaseDevice to a GlobeConnectionManager built from the Bluetooth address and
 * the app id and version, plus the shared GlobeCommandFactory instance.
 */
final class GlobeDevice extends BaseDevice {

    GlobeDevice(final Context context, final String deviceName, final String address,
            final String appId, final String appVersion) {
        super(context,
                deviceName,
                address,
                appId,
                appVersion,
                new GlobeConnectionManager(context, address, appId, appVersion),
                GlobeCommandFactory.getInstance());
    }
}
