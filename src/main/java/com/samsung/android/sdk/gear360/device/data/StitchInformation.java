package com.samsung.android.sdk.gear360.device.data;

/**
 * This enum defines stitch information.
 */
@SuppressWarnings("unused")
public enum StitchInformation {
    /**
     * The file does not need stitching.
     */
    NOT_NEED_STITCH("0"),

    /**
     * The file is a not stitched file.
     */
    NEED_STITCH("1"),

    /**
     * The file is already stitched.
     */
    ALREADY_STITCHED("2");

    /**
     * The device sends "0", "1" or "2": 0 needs no stitching, 1 is not yet stitched, and 2 is
     * already stitched.
     */
    private String mValue;

    StitchInformation(String value) {
        this.mValue = value;
    }

    /**
     * Gets a stitch information.
     *
     * @return String value of stitch information.
     */
    public final String getValue() {
        return mValue;
    }

    /**
     * Gets a stitch information by its name.
     *
     * @param name Name of stitch information.
     * @return StitchInformation instance.
     * @throws IllegalArgumentException The specified name is not valid.
     */
    public static StitchInformation convertFrom(String name) throws IllegalArgumentException {
        // Any other text, including null, throws IllegalArgumentException.
        for (StitchInformation information : values()) {
            if (information.getValue().equalsIgnoreCase(name)) {
                return information;
            }
        }

        throw new IllegalArgumentException(name);
    }
}
