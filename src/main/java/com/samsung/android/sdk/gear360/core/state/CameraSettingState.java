package com.samsung.android.sdk.gear360.core.state;

/**
 * Camera settings state.
 */

public enum CameraSettingState {
    /** Camera setting state : idle. */
    IDLE,
    /** Camera setting state : setting.*/
    SETTING
}
