package com.samsung.android.sdk.gear360.device.data;

/**
 * This enum defines camera shooting modes
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public enum ShootingMode {

    /**
     * Only video recording mode
     */
    VIDEO("Video"),

    /**
     * Only photo shooting mode
     */
    PHOTO("Photo"),

    /**
     * Time lapse recording mode
     */
    TIME_LAPSE("Time lapse"),

    /**
     * Looping video recording mode
     */
    VIDEO_LOOPING("Looping Video"),

    /**
     * Landscape HDR shooting mode
     */
    LANDSCAPE_HDR("Landscape HDR");

    private String mValue;

    ShootingMode(String value) {
        this.mValue = value;
    }

    /**
     * Returns a string value of shooting mode
     *
     * @return String value of shooting mode
     */
    public final String getValue() {
        return mValue;
    }

    /**
     * Gets a shooting mode by its name.
     *
     * @param name Name of shooting mode
     * @return ShootingMode instance
     * @throws IllegalArgumentException The specified name is not valid.
     */
    public static ShootingMode convertFrom(String name) throws IllegalArgumentException {
        // Spaces inside the strings count, so "Time lapse" matches while "TimeLapse" or
        // "TIME_LAPSE" throw IllegalArgumentException; case is ignored.
        for (ShootingMode shootingMode : values()) {
            if (shootingMode.getValue().equalsIgnoreCase(name)) {
                return shootingMode;
            }
        }

        throw new IllegalArgumentException(name);
    }
}
