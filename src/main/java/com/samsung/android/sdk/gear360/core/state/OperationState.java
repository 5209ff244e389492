package com.samsung.android.sdk.gear360.core.state;

/**
 * Operation mode state.
 * <p>It indicates the currently played mode.</p>
 */

public enum OperationState {
    /** Operation state : home.*/
    HOME("changeToHome"),
    /** Operation state : ML.*/
    ML("changeToML"),
    /** Operation state : RVF.*/
    RVF("changeToRVF"),
    /** Operation state : setting.*/
    SETTINGS("changeToSettings"),
    /** Operation state : LBC.*/
    LBC("changeToLiveBC"),
    /** Operation state : SVR.*/
    SVR("changeToSVR"),
    /** Operation state : changing.*/
    CHANGING("Changing");

    /**
     * Protocol string sent for each mode, matched by convertFrom; it differs from the enum name.
     */
    private String mValue;

    OperationState(String value) {
        mValue = value;
    }

    /** @hide */
    public final String getValue() {
        return mValue;
    }

    /** @hide */
    public static OperationState convertFrom(String value) throws IllegalArgumentException {
        // Case-insensitive match on the protocol string, so "changetoml" yields ML. A null or
        // unknown value throws IllegalArgumentException.
        for (OperationState operationState: OperationState.values()) {
            if (operationState.getValue().equalsIgnoreCase(value)) {
                return operationState;
            }
        }
        throw new IllegalArgumentException(value);
    }
}
