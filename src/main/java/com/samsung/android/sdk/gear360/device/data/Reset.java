package com.samsung.android.sdk.gear360.device.data;

/**
 * This enum defines camera reset options.
 */
@SuppressWarnings("unused")
public enum Reset {
    /**
     * Reset all settings
     */
    ALL("All"),

    /**
     * Reset camera activity settings
     */
    SETTINGS("Camera"),

    /**
     * Reset connection settings
     */
    CONNECTION("Connection");

    private String mValue;

    /**
     * SETTINGS is sent as "Camera", so the constant name and the device string differ.
     */
    Reset(String value) {
        this.mValue = value;
    }

    /**
     * Returns a string value of reset.
     *
     * @return String value of reset.
     */
    public final String getValue() {
        return mValue;
    }

    /**
     * Gets a reset by its name.
     *
     * @param name Name of reset.
     * @return The Reset instance.
     * @throws IllegalArgumentException The specified name is not valid.
     */
    public static Reset convertFrom(String name) throws IllegalArgumentException {
        // Only "All", "Camera" and "Connection" match, ignoring case; "Settings" or null throws
        // IllegalArgumentException.
        for (Reset reset : values()) {
            if (reset.getValue().equalsIgnoreCase(name)) {
                return reset;
            }
        }

        throw new IllegalArgumentException(name);
    }
}
