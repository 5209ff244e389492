package com.samsung.android.sdk.gear360.device.data;

/**
 * @brief The WhiteBalance class defines the white balance of Gear 360.
 * */
public enum WhiteBalance {
    /**
     * Daylight
     */
    DAYLIGHT("Daylight", "1"),

    /**
     * Incandescent
     */
    INCANDESCENT("Incandescent", "3"),

    /**
     * Cloudy
     */
    CLOUDY("Cloudy", "10"),

    /**
     * Fluorescent
     */
    FLUORESCENT("Fluorescent", "14"),

    /**
     * Auto
     */
    AUTO("Auto", "65535");

    private String mValue = null;
    private String mRawData = null;

    /**
     * The display name feeds getValue and convertFrom; the raw code feeds getRawData and
     * convertRawData.
     */
    WhiteBalance(String str, String data) {
        mValue = str;
        mRawData = data;
    }

    /**
     * Returns the WhiteBalance as a string.
     *
     * @return The WhiteBalance as a string.
     */
    public final String getValue() {
        return mValue;
    }

    /**
     * Returns the WhiteBalance as a RawData.
     *
     * @return The WhiteBalance as a RawData.
     */
    public final String getRawData() {
        return mRawData;
    }

    /**
     * Generate WhiteBalance from string
     *
     * @param str
     *            to be converted to WhiteBalance
     * @return WhiteBalance
     */
    public static WhiteBalance convertFrom(String str) throws IllegalArgumentException {
        // Matching ignores case. A null or unknown name never matches, so it throws with the input
        // as the message.
        for (WhiteBalance wb : WhiteBalance.values()) {
            if (wb.getValue().equalsIgnoreCase(str)) {
                return wb;
            }
        }

        throw new IllegalArgumentException(str);
    }

    /**
     * Generate WhiteBalance from RawData
     *
     * @param str
     *            to be converted to WhiteBalance's RawData
     * @return WhiteBalance
     */
    public static WhiteBalance convertRawData(String str) {
        // Unlike convertFrom, an unknown or null raw code never throws and falls back to AUTO.
        for (WhiteBalance wb : WhiteBalance.values()) {
            if (wb.getRawData().equalsIgnoreCase(str)) {
                return wb;
            }
        }
        return WhiteBalance.AUTO;
    }
}
