package com.samsung.android.sdk.gear360.device.data;

/**
 * This enum defines the resolution and fps of recording video.
 */
public enum RecordingResolution {

    /**
     * This is the resolution and fps of recording video that has resolution 1280x720 and 30 fps.
     */
    RESOLUTION_1280X720_30FPS("1280x720"),

    /**
     * This is the resolution and fps of recording video that has resolution 1280x720 and 10 fps.
     */
    RESOLUTION_1280X720_10FPS("1280x720(10fps)"),

    /**
     * This is the resolution and fps of recording video that has resolution 1440x720 and 120 fps.
     */
    RESOLUTION_1440X720_120FPS("1440x720(120fps)"),

    /**
     * This is the resolution and fps of recording video that has resolution 1920x960 and 30 fps.
     */
    RESOLUTION_1920X960_30FPS("1920x960"),

    /**
     * This is the resolution and fps of recording video that has resolution 1920x960 and 10 fps.
     */
    RESOLUTION_1920x960_10FPS("1920x960(10fps)"),

    /**
     * This is the resolution and fps of recording video that has resolution 1920x1080 and 60 fps.
     */
    RESOLUTION_1920X1080_60FPS("1920x1080(60fps)"),

    /**
     * This is the resolution and fps of recording video that has resolution 1920x1080 and 30 fps.
     */
    RESOLUTION_1920X1080_30FPS("1920x1080"),

    /**
     * This is the resolution and fps of recording video that has resolution 1920x1080 and 10 fps.
     */
    RESOLUTION_1920X1080_10FPS("1920x1080(10fps)"),

    /**
     * This is the resolution and fps of recording video that has resolution 2560x1280 and 60 fps.
     */
    RESOLUTION_2560X1280_60FPS("2560x1280(60fps)"),

    /**
     * This is the resolution and fps of recording video that has resolution 2560x1280 and 30 fps.
     */
    RESOLUTION_2560X1280_30FPS("2560x1280"),

    /**
     * This is the resolution and fps of recording video that has resolution 2560x1280 and 10 fps.
     */
    RESOLUTION_2560X1280_10FPS("2560x1280(10fps)"),

    /**
     * This is the resolution and fps of recording video that has resolution 2880x1440 and 30 fps.
     */
    RESOLUTION_2880X1440_30FPS("2880x1440"),

    /**
     * This is the resolution and fps of recording video that has resolution 4096x2048 and 24 fps.
     */
    RESOLUTION_4096X2048_24FPS("4096x2048(24fps)"),

    /**
     * This is the resolution and fps of recording video that has resolution 4096x2048 and 10 fps.
     */
    RESOLUTION_4096X2048_10FPS("4096x2048(10fps)");

    /**
     * A 30 fps mode uses the bare size, such as "1920x1080", and other rates add a suffix such as
     * "(60fps)". So "1920x1080(30fps)" matches nothing.
     */
    private String mValue;

    RecordingResolution(String value) {
        this.mValue = value;
    }

    /**
     * Returns a string value of video resolution.
     *
     * @return String value of video resolution.
     */
    public final String getValue() {
        return mValue;
    }

    /**
     * Gets a video resolution by its name.
     *
     * @param name Name of video resolution.
     * @return The RecordingResolution instance.
     * @throws IllegalArgumentException The specified name is not valid.
     */
    public static RecordingResolution convertFrom(String name) throws IllegalArgumentException {
        // The text is matched whole, ignoring case, so "1440X720(120FPS)" resolves. The first
        // match wins, so the strings must stay distinct. Null or unknown input throws
        // IllegalArgumentException.
        for (RecordingResolution resolution : values()) {
            if (resolution.getValue().equalsIgnoreCase(name)) {
                return resolution;
            }
        }

        throw new IllegalArgumentException(name);
    }
}
