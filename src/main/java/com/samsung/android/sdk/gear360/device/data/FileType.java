package com.samsung.android.sdk.gear360.device.data;

/**
 * This enum defines file type
 */
@SuppressWarnings("unused")
public enum FileType {
	/**
	 * Only video file
	 */
    VIDEO("VIDEO"),

	/**
	 * Only image file
	 */
    IMAGE("IMAGE");

    private String mValue;

    FileType(String value) {
        this.mValue = value;
    }

    /**
     * Returns a string value of file type.
     *
     * @return String value of file type.
     */
    public final String getValue() {
        return mValue;
    }

    /**
     * Gets a file type by its name.
     *
     * @param name Name of file type.
     * @return FileType instance
     * @throws IllegalArgumentException The specified name is not valid.
     */
    public static FileType convertFrom(String name) throws IllegalArgumentException {
        // Matches "VIDEO" or "IMAGE", ignoring case, so "video" also works; null and other names
        // throw IllegalArgumentException.
        for (FileType fileType : values()) {
            if (fileType.getValue().equalsIgnoreCase(name)) {
                return fileType;
            }
        }

        throw new IllegalArgumentException(name);
    }
}
