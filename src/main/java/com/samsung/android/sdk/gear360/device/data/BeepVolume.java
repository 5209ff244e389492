package com.samsung.android.sdk.gear360.device.data;

/**
 * This enum defines camera beep volumes
 */
public enum BeepVolume {
    /**
     * Turn off camera beeping
     */
    MUTE("Off"),

    /**
     * Set camera beep volume to low
     */
    LOW("Low"),

    /**
     * Set camera beep volume to medium
     */
    MEDIUM("Mid"),

    /**
     * Set camera beep volume to high
     */
    HIGH("High");

    private String mValue;

    BeepVolume(String value) {
        this.mValue = value;
    }

    /**
     * Returns a string value of beep volume
     *
     * @return String value of beep volume
     */
    public final String getValue() {
        return mValue;
    }

    /**
     * Gets a beep volume by its name.
     *
     * @param name Name of beep volume
     * @return BeepVolume instance
     * @throws IllegalArgumentException The specified name is not valid.
     */
    public static BeepVolume convertFrom(String name) throws IllegalArgumentException {
        // Compared against "Off", "Low", "Mid" and "High", ignoring case, so MEDIUM is found by
        // "mid", not "medium".
        for (BeepVolume beepVolume : values()) {
            if (beepVolume.getValue().equalsIgnoreCase(name)) {
                return beepVolume;
            }
        }

        // Null and unknown names both end here with IllegalArgumentException.
        throw new IllegalArgumentException(name);
    }
}
