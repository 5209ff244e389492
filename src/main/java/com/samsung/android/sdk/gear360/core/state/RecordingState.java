package com.samsung.android.sdk.gear360.core.state;

/**
 * Video recording state.
 * <p>When requesting video recording, state changes to {@link #RECORDING}.</p>
 * <p>After requesting stop, state changes to {@link #CHANGING}. After completing the change, state changes to {@link #IDLE}.</p>
 * <p>After requesting pause, state changes to {@link #CHANGING}. After completing the change, state changes to {@link #PAUSED}.</p>
 * <p> After requesting resume from {@link #PAUSED} state, state changes to {@link #RECORDING}.</p>

 */

public enum RecordingState {
    /** Video recording state : idle.*/
    IDLE,
    /** Video recording state : recording.*/
    RECORDING,
    /** Video recording state : paused.*/
    PAUSED,
    /** Video recording state : changing.*/
    CHANGING
}
