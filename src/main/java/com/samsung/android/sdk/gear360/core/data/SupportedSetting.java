package com.samsung.android.sdk.gear360.core.data;

/**
 * Supported Setting Types
 */
public enum SupportedSetting {
    /**
     * Shooting Mode
     */
    SHOOTING_MODE,
    /**
     * Exposure Value
     */
    EXPOSURE_VALUE,
    /**
     * White Balance Type
     */
    WHITE_BALANCE,
    /**
     * Time lapse interval
     */
    TIME_LAPSE_INTERVAL,
    /**
     * Video Looping recording time
     */
    VIDEO_LOOPING_RECORDING_TIME,
    /**
     * Lens mode
     */
    LENS_MODE,
    /**
     * ISO Sensitivity
     */
    ISO_SENSITIVITY,
    /**
     * Timer
     */
    TIMER,
    /**
     * Sharpness
     */
    SHARPNESS,
    /**
     * Main Lens
     */
    MAIN_LENS,
    /**
     * Wind cut
     */
    WIND_CUT,
    /**
     * HDR
     */
    PHOTO_HDR,
    /**
     * HDR for camcording
     */
    RECORDING_HDR,
    /**
     * Resolution Setup <br>
     * Photo Resolution in single lens mode
     */
    SINGLE_PHOTO_RESOLUTION,
    /**
     * Resolution Setup <br>
     * Photo Resolution in dual lens mode
     */
    DUAL_PHOTO_RESOLUTION,
    /**
     * Resolution Setup <br>
     * Video Resolution in single lens mode
     */
    SINGLE_VIDEO_RESOLUTION,
    /**
     * Resolution Setup <br>
     * Video Resolution in dual lens mode
     */
    DUAL_VIDEO_RESOLUTION,
    /**
     * Resolution Setup
     * Time lapse Resolution in single lens mode
     */
    SINGLE_TIME_LAPSE_RESOLUTION,
    /**
     * Resolution Setup
     * Time lapse Resolution in dual lens mode
     */
    DUAL_TIME_LAPSE_RESOLUTION,
    /**
     * Resolution Setup
     * Video Looping Resolution in single lens mode
     */
    SINGLE_VIDEO_LOOPING_RESOLUTION,
    /**
     * Resolution Setup
     * Video Looping Resolution in dual lens mode
     */
    DUAL_VIDEO_LOOPING_RESOLUTION,
    /**
     * Resolution Setup
     * Landscape Resolution in single lens mode
     */
    SINGLE_LANDSCAPE_RESOLUTION,
    /**
     * Resolution Setup
     * Landscape Resolution in dual lens mode
     */
    DUAL_LANDSCAPE_RESOLUTION,
    /**
     * Beep volume
     */
    BEEP_VOLUME,
    /**
     * Auto power off time
     */
    AUTO_POWER_OFF_TIME,
    /**
     * Reset
     */
    RESET,
    /**
     * LED Indicator
     */
    LED_INDICATOR
}
