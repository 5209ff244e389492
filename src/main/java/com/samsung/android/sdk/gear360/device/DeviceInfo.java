/*
 * Holds a device's name and address; its package-private constructor lets only this package create
 * instances.
 */
package com.samsung.android.sdk.gear360.device;

public final class DeviceInfo {

    private String mName;
    private String mAddress;

    DeviceInfo(String name, String address) {
        mName = name;
        mAddress = address;
    }

    public final String getName() {
        return mName;
    }

    public final String getAddress() {
        return mAddress;
    }
}
