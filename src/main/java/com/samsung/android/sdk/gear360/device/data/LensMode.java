package com.samsung.android.sdk.gear360.device.data;

/**
 * This enum defines camera lens mode
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public enum LensMode {
    /**
     * Use dual lens recording
     */
    DUAL("Dual CAM"),

    /**
     * Use only front lens recording
     */
    FRONT("Single CAM - F"),

    /**
     * Use only rear lens recording
     */
    REAR("Single CAM - R");

    private String mValue;

    LensMode(String value) {
        this.mValue = value;
    }

    /**
     * Returns a string value of lens mode.
     *
     * @return String value of lens mode.
     */
    public final String getValue() {
        return mValue;
    }

    /**
     * Gets a lens mode by its name.
     *
     * @param name Name of lens mode.
     * @return The LensMode instance.
     * @throws IllegalArgumentException The specified name is not valid.
     */
    public static LensMode convertFrom(String name) throws IllegalArgumentException {
        // Spaces and the hyphen are part of the match, with only case ignored, so "Single CAM-F"
        // throws IllegalArgumentException.
        for (LensMode lensMode : values()) {
            if (lensMode.getValue().equalsIgnoreCase(name)) {
                return lensMode;
            }
        }

        throw new IllegalArgumentException(name);
    }
}
