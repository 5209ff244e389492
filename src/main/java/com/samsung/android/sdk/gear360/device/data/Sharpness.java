package com.samsung.android.sdk.gear360.device.data;

/**
 * This enum defines camera sharpness values.
 */
public enum Sharpness {
    /**
     * Negative sharpness level 2.
     */
    NEGATIVE_2("-2"),

    /**
     * Negative sharpness level 1.
     */
    NEGATIVE_1("-1"),

    /**
     * Base sharpness level.
     */
    ZERO("0"),

    /**
     * Positive sharpness level 1.
     */
    POSITIVE_1("1"),

    /**
     * Positive sharpness level 2.
     */
    POSITIVE_2("2");

    private String mValue;

    Sharpness(String value) {
        this.mValue = value;
    }

    /**
     * Returns a string value of sharpness.
     *
     * @return String value of sharpness.
     */
    public final String getValue() {
        return mValue;
    }

    /**
     * Gets a sharpness by its value.
     *
     * @param value Value of sharpness.
     * @return Sharpness instance
     * @throws IllegalArgumentException The specified value is not valid.
     */
    public static Sharpness convertFrom(String value) throws IllegalArgumentException {
        // Textual match: "-1" resolves, but "+1" or "01" do not, even though they read as the same
        // number. Those and null throw IllegalArgumentException.
        for (Sharpness sharpness : values()) {
            if (sharpness.getValue().equalsIgnoreCase(value)) {
                return sharpness;
            }
        }

        throw new IllegalArgumentException(value);
    }
}
