package com.samsung.android.sdk.gear360.core.data;

/**
 * Timer operation type.
 */
public enum TimerOperation {
    /**
     * Start timer
     */
    START("Start"),
    /**
     * stop timer
     */
    STOP("Stop");

    private String mValue;
    TimerOperation(final String value) {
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
     * @return TimerOperation
     */
    public static TimerOperation convertFrom(final String recordTypeStr) throws IllegalArgumentException {
        // Matching ignores case, so "stop" gives STOP. Null or unknown text throws
        // IllegalArgumentException holding the given text.
        for (TimerOperation so : values()) {
            if (so.getValue().equalsIgnoreCase(recordTypeStr)) {
                return so;
            }
        }
        throw new IllegalArgumentException(recordTypeStr);
    }

}
