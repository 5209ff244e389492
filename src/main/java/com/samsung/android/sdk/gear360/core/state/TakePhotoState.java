package com.samsung.android.sdk.gear360.core.state;

/**
 * Capturing photo state.
 * <p>When requesting capturing photo, state changes to {@link #TAKING}.
 * After completing capturing photo, state changes to {@link #IDLE}.</p>
 */

public enum TakePhotoState {
    /** Taking photo state : idle.*/
    IDLE,
    /** Taking photo state : taking.*/
    TAKING
}
