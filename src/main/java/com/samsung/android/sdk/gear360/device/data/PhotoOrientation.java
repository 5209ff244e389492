package com.samsung.android.sdk.gear360.device.data;

/**
 * This enum defines photo orientation.
 */
@SuppressWarnings("unused")
public enum PhotoOrientation {


    /**
     * Photo is rotated by 0 degree.
     */
    ROTATE_0("1"),

    /**
     * Photo is rotated by 180 degree.
     */
    ROTATE_180("3"),

    /**
     * Photo is rotated by 90 degree.
     */
    ROTATE_90("6"),

    /**
     * Photo is rotated by 270 degree.
     */
    ROTATE_270("8");

    private String mValue;

    /**
     * The device strings are "1", "3", "6" and "8"; their order does not follow the degree order
     * of the constants.
     */
    PhotoOrientation(String value) {
        this.mValue = value;
    }

    /**
     * Returns a string value of phote orientation.
     *
     * @return String value of phote orientation.
     */
    public final String getValue() {
        return mValue;
    }

    /**
     * Gets a phote orientation by its name.
     *
     * @param name Name of phote orientation.
     * @return Photo orientation instance.
     */
    public static PhotoOrientation convertFrom(String name) {
        for (PhotoOrientation photoOrientation : values()) {
            if (photoOrientation.getValue().equalsIgnoreCase(name)) {
                return photoOrientation;
            }
        }

        // Unlike the other enums, unknown or null input falls back to ROTATE_0 instead of
        // throwing.
        return ROTATE_0;
    }
}
