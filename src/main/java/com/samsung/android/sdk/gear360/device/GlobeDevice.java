package com.samsung.android.sdk.gear360.device;

import android.content.Context;

import com.samsung.android.sdk.gear360.core.command.GlobeCommandFactory;
import com.samsung.android.sdk.gear360.core.connection.globe.GlobeConnectionManager;

/**
 * Device that wires BaseDevice to a GlobeConnectionManager built from the same name and Wi-Fi
 * credentials, plus the shared GlobeCommandFactory instance.
 */
final class GlobeDevice extends BaseDevice {

    GlobeDevice(final Context context, final String address, final String deviceName,
            final String wifiSsid, final String wifiPassword) {
        super(context,
                address,
                deviceName,
                wifiSsid,
                wifiPassword,
                new GlobeConnectionManager(context, deviceName, wifiSsid, wifiPassword),
                GlobeCommandFactory.getInstance());
    }
}
