package com.samsung.android.sdk.gear360.device.data;

/**
 * This enum defines looper recording time.
 */
@SuppressWarnings("unused")
public enum VideoLoopingRecordingTime {
	/**
	 * Sets looper recording time to 5 min.
	 */
	FIVE_MINUTES("5min"),

	/**
	 * Sets looper recording time to 30 min.
	 */
	THIRTY_MINUTES("30min"),

	/**
	 * Sets looper recording time to 60 min.
	 */
	SIXTY_MINUTES("60min"),

	/**
	 * Sets looper recording time to maximum possible.
	 */
	MAX("Max");

	private String mValue;

	VideoLoopingRecordingTime(String value) {
		this.mValue = value;
	}

	/**
	 * Returns a string value of looper recording time.
	 *
	 * @return String value of looper recording time.
	 */
	public final String getValue() {
		return mValue;
	}

	/**
	 * Gets looper recording time by given value.
	 *
	 * @param value Value of looper recording time.
	 * @return VideoLoopingRecordingTime instance
	 * @throws IllegalArgumentException The specified value is not valid.
	 */
	public static VideoLoopingRecordingTime convertFrom(String value) throws IllegalArgumentException {
		// Case is ignored, so "MAX" and "max" both resolve to MAX. Minute values need the "min"
		// suffix with no space, and anything else or null throws IllegalArgumentException.
		for (VideoLoopingRecordingTime loopingRecordingTime : values()) {
			if (loopingRecordingTime.getValue().equalsIgnoreCase(value)) {
				return loopingRecordingTime;
			}
		}

		throw new IllegalArgumentException(value);
	}
}
