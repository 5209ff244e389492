package com.samsung.android.sdk.gear360.core.state;

/**
 * Lens mode states.
 */
public enum LensModeSettingState {
    /** Lens mode state : idle.*/
    IDLE,
    /** Lens mode state : setting.*/
    SETTING
}
