package com.samsung.android.sdk.gear360.core.state;

/**
 * Preview state.
 * <p>When requesting yuv preview, state changes to {@link #PREVIEWING}.</p>
 * <p>After setting value, preview state changes to {@link #CHANGING}. After completing the change, state changes to {@link #IDLE}.</p>
 */

public enum PreviewState {
    /** Preview state : idle.*/
    IDLE("Idle"),
    /** Preview state : previewing.*/
    PREVIEWING("Previewing"),
    /** Preview state : changing.*/
    CHANGING("Changing");

    /**
     * Display string only; unlike OperationState, this enum has no convertFrom to map it back.
     */
    private String mValue;

    PreviewState(String value) {
        mValue = value;
    }

    /** @hide */
    public final String getValue() {
        return mValue;
    }
}
