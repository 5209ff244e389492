package com.samsung.android.sdk.gear360.core.state;

/**
 * File list state.
 */

public enum FileControlState {
    /** File list state : idle.*/
    IDLE,
    /** File list state : playing.*/
    PLAYING,
    /** File list state : copy.*/
    COPYING,
    /** File list state : synchronize db. */
    DB_SYNCHRONIZING,
    /** File list state : changing.*/
    CHANGING
}
