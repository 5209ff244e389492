/*
 * Device models the SDK recognizes, each with a display name; convertFrom maps a name received as
 * text back to its constant.
 */
package com.samsung.android.sdk.gear360.device;

public enum SupportDevice {
    GLOBE("GLOBE"),
    GEAR_360("Gear 360"),
    UNKNOWN("Unknown");

    private String mValue;

    private SupportDevice(String value) {
        this.mValue = value;
    }

    public final String getValue() {
        return this.mValue;
    }

    /**
     * Matches case-insensitively against each display name, so "unknown" gives UNKNOWN; a null or
     * unmatched value throws IllegalArgumentException.
     */
    public static SupportDevice convertFrom(String value) throws IllegalArgumentException {
        SupportDevice[] devices = SupportDevice.values();
        int count = devices.length;
        int index;
        for(index = 0; index < count; ++index) {
            SupportDevice device = devices[index];
            if(device.getValue().equalsIgnoreCase(value)) {
                return device;
            }
        }

        throw new IllegalArgumentException(value);
    }
}
