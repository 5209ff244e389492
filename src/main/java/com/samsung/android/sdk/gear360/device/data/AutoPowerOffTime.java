package com.samsung.android.sdk.gear360.device.data;

/**
 * This enum defines auto power off times of camera
 */
@SuppressWarnings({"JavadocReference", "unused", "WeakerAccess"})
public enum AutoPowerOffTime {
    /**
     * Auto power off after 1 minute.
     */
    ONE_MINUTE("1min"),

    /**
     * Auto power off after 3 minutes.
     */
    THREE_MINUTES("3min"),

    /**
     * Auto power off after 5 minutes.
     */
    FIVE_MINUTES("5min"),

    /**
     * Auto power off after 15 minutes.
     */
    FIFTEEN_MINUTES("15min");

    private final String mName;

    AutoPowerOffTime(String name) {
        this.mName = name;
    }

    /**
     * Returns the name of this auto power off time.
     *
     * @return The name of this auto power off time.
     */
    public final String getName() {
        return mName;
    }

    /**
     * Gets a auto power off time by its name.
     *
     * @param name Name of auto power off time.
     * @return AutoPowerOffTime instance
     * @throws IllegalArgumentException The specified name is not valid.
     */
    public static AutoPowerOffTime convertFrom(String name) throws IllegalArgumentException {
        // Matching uses the device string such as "1min", ignoring case, not the constant name, so
        // "ONE_MINUTE" is rejected.
        for (AutoPowerOffTime autoPowerOffTime : values()) {
            if (autoPowerOffTime.getName().equalsIgnoreCase(name)) {
                return autoPowerOffTime;
            }
        }

        // Null also ends here, since equalsIgnoreCase returns false for null; the exception
        // message is the rejected name.
        throw new IllegalArgumentException(name);
    }
}
