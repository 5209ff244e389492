package com.samsung.android.sdk.gear360.core.state;

/**
 * Shooting mode state.
 * <p>Shooting mode is changed in operation mode. So, it cannot change in operation mode state {@link OperationState#CHANGING}. </p>
 * <p>After operation mode is changed, shooting mode state changes to {@link #CHANGING}. After completing the change,
 * state changes to corresponding available shooting mode. </p>
 */

public enum ShootingState {
    /** @hide */
    PHOTO("Photo"),
    /** @hide */
    VIDEO("Video"),
    /** @hide */
    TIME_LAPSE("Time lapse"),
    /** @hide */
    VIDEO_LOOPING("Looping Video"),
    /** @hide */
    LANDSCAPE_HDR("Landscape HDR"),
    /** Shooting state : changing.*/
    CHANGING("Changing");

    private String mValue;

    ShootingState(String value) {
        mValue = value;
    }

    /** @hide */
    public final String getValue() {
        return mValue;
    }

    /** @hide */
    public static ShootingState convertFrom(String value) throws IllegalArgumentException {
        // Matches the display string case-insensitively, not the enum name: "time lapse" yields
        // TIME_LAPSE, but "TIME_LAPSE" throws IllegalArgumentException. Null also throws, since
        // equalsIgnoreCase(null) is false.
        for (ShootingState shootingState : ShootingState.values()) {
            if (shootingState.getValue().equalsIgnoreCase(value)) {
                return shootingState;
            }
        }
        throw new IllegalArgumentException(value);
    }
}
