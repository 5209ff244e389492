package com.samsung.android.sdk.gear360.device.data;

/**
 * This enum defines camera lenses count
 */
@SuppressWarnings("unused")
public enum LensCount {
    /**
     * Use only single lens
     */
    SINGLE("Single"),

    /**
     * Use dual lens recording
     */
    DUAL("Dual");

    /**
     * This enum has no convertFrom; it only maps constants to the strings "Single" and "Dual".
     */
    private String mValue;

    LensCount(String value) {
        this.mValue = value;
    }

    /**
     * Returns a string value of lens count.
     *
     * @return String value of lens count.
     */
    public final String getValue() {
        return mValue;
    }
}
