package com.samsung.android.sdk.gear360.device.data;

/**
 * This enum defines main lens of the recording.
 */
public enum MainLens {
    /**
     * Front lens of the recording
     */
    FRONT("Front"),

    /**
     * Rear lens of the recording
     */
    REAR("Rear");

    private String mValue;

    MainLens(String value) {
        this.mValue = value;
    }

    /**
     * Returns a string value of main lens.
     *
     * @return String value of main lens.
     */
    public final String getValue() {
        return mValue;
    }

    /**
     * Gets a main lens by its name.
     *
     * @param name Name of main lens.
     * @return MainLens instance
     * @throws IllegalArgumentException The specified name is not valid.
     */
    public static MainLens convertFrom(String name) throws IllegalArgumentException {
        // Accepts "Front" or "Rear" in any case; null or any other text throws
        // IllegalArgumentException carrying the rejected name.
        for (MainLens mainLens : values()) {
            if (mainLens.getValue().equalsIgnoreCase(name)) {
                return mainLens;
            }
        }

        throw new IllegalArgumentException(name);
    }
}
