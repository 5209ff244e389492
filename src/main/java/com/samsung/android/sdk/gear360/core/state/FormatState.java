package com.samsung.android.sdk.gear360.core.state;

/**
 * Formatting state.
 */

public enum FormatState {
    /** Formatting state : idle.*/
    IDLE,
    /** Formatting state : formatting.*/
    FORMATTING
}
