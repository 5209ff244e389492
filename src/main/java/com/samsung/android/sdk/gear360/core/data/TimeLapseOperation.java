package com.samsung.android.sdk.gear360.core.data;

/**
 * Time Lapse Video Operation type.
 */
public enum TimeLapseOperation {
    /**
     * Start recording
     */
    START("Start"),
    /**
     * stop recording
     */
    STOP("Stop");

    private String mValue;
    TimeLapseOperation(final String value) {
        mValue = value;
    }

    /**
     * Return Value
     */
    public final String getValue() {
        return mValue;
    }

    /**
     * Convert from string
     * @param recordTypeStr String
     * @return TimeLapseOperation
     */
    public static TimeLapseOperation convertFrom(final String recordTypeStr) throws IllegalArgumentException {
        // Matches the value text ignoring case, so "start" gives START. Null or any other text
        // throws IllegalArgumentException carrying that text.
        for (TimeLapseOperation so : values()) {
            if (so.getValue().equalsIgnoreCase(recordTypeStr)) {
                return so;
            }
        }
        throw new IllegalArgumentException(recordTypeStr);
    }
}
