package com.samsung.android.sdk.gear360.core.state;

/**
 * Reset state
 */

public enum ResetState {
    /** Reset state : idle.*/
    IDLE,
    /** Reset state : resetting.*/
    RESETTING
}
