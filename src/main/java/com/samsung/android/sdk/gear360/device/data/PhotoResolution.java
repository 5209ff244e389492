package com.samsung.android.sdk.gear360.device.data;

/**
 * This enum defines resolution types of photos.
 */
public enum PhotoResolution {
    /**
     * This is resolution of photo that has frame size 2304x1296.
     */
    RESOLUTION_2304X1296("2304x1296"),

    /**
     * This is resolution of photo that has frame size 5472x2736.
     */
    RESOLUTION_5472X2736("5472x2736");

    private String mValue;

    PhotoResolution(String value) {
        this.mValue = value;
    }

    /**
     * Returns a string value of photo resolution.
     *
     * @return String value of photo resolution.
     */
    public final String getValue() {
        return mValue;
    }

    /**
     * Gets a photo resolution by its name.
     *
     * @param name Name of photo resolution.
     * @return PhotoResolution instance.
     * @throws IllegalArgumentException The specified name is not valid.
     */
    public static PhotoResolution convertFrom(String name) throws IllegalArgumentException {
        // Matches "2304x1296" or "5472x2736"; case is ignored, so "2304X1296" also resolves. Other
        // text or null throws IllegalArgumentException.
        for (PhotoResolution resolution : values()) {
            if (resolution.getValue().equalsIgnoreCase(name)) {
                return resolution;
            }
        }

        throw new IllegalArgumentException(name);
    }
}
