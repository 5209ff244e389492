package com.samsung.android.sdk.gear360.core.state;

/**
 * Settings state.
 */

public enum SettingsState {
    /** Settings state : idle.*/
    IDLE,
    /** Settings state : setting.*/
    SETTING
}
