package com.samsung.android.sdk.gear360.device.data;

/**
 * This enum defines the camera button type.
 */
public enum DeviceButtonType {

	/**
     * Shutter Button of Gear 360 camera.
     */
    SHUTTER("Shutter", "Rec");

    private String[] mValues;

    /**
     * SHUTTER answers to both "Shutter" and "Rec".
     */
    DeviceButtonType(String... values) {
        this.mValues = values;
    }

    /**
     * Gets a string value of button type.
     *
     * @return String values of button type
     */
    public final String[] getValues() {
        // This is the enum's own array, so changing its elements changes what convertFrom matches
        // for every caller.
        return mValues;
    }

    /**
     * Gets a button type by one of its names.
     *
     * @param name Name of button type
     * @return DeviceButtonType instance
     * @throws IllegalArgumentException The specified name is not valid.
     */
    public static DeviceButtonType convertFrom(String name) throws IllegalArgumentException {
        for (DeviceButtonType deviceButtonType : values()) {
            String[] tempValues = deviceButtonType.getValues();
            for (String value : tempValues) {
                if (value.equalsIgnoreCase(name)) {
                    return deviceButtonType;
                }
            }
        }

        // Reached when no alias matches, ignoring case; null lands here too.
        throw new IllegalArgumentException(name);
    }
}
