/*
 * Lists the operation modes, each with the text form it is stored under; convertFrom maps text
 * back to a constant.
 */
package com.samsung.android.sdk.gear360.core.data;

public enum OperationMode {
    HOME("Home"),
    ML("ML"),
    RVF("RVF"),
    LBC("LBC"),
    SETTINGS("Settings"),
    SVR("SVR");

    private String mValue;


    private OperationMode(String value) {
        this.mValue = value;
    }

    public final String getValue() {
        return this.mValue;
    }


    /**
     * Matches ignoring case, so "home" and "HOME" both give HOME. Any unmatched value, null
     * included, throws IllegalArgumentException with that value as its message.
     */
    public static OperationMode convertFrom(String value) throws IllegalArgumentException {
        OperationMode[] modes;
        int count = (modes = values()).length;

        for (int index = 0; index < count; ++index) {
            OperationMode mode = modes[index];
            if (mode.getValue().equalsIgnoreCase(value)) {
                return mode;
            }
        }

        throw new IllegalArgumentException(value);
    }

}
