package com.samsung.android.sdk.gear360.device.data;

/**
 * This enum defines time lapse interval options.
 */
public enum TimeLapseInterval {

	/**
	 * Half a second interval between frames.
	 */
	HALF_A_SECOND("0.5sec"),

	/**
	 * One second interval between frames.
	 */
	ONE_SECOND("1sec"),

	/**
	 * Two second interval between frames.
	 */
	TWO_SECONDS("2sec"),

	/**
	 * Five second interval between frames.
	 */
	FIVE_SECONDS("5sec"),

	/**
	 * Ten second interval between frames.
	 */
	TEN_SECONDS("10sec"),

	/**
	 * Thirty second interval between frames.
	 */
	THIRTY_SECONDS("30sec"),

	/**
	 * Sixty second interval between frames.
	 */
	SIXTY_SECONDS("60sec");

	private String mValue;

	TimeLapseInterval(String value) {
		this.mValue = value;
	}

	/**
	 * Returns a string value of time lapse interval.
	 *
	 * @return String value of time lapse interval.
	 */
	public final String getValue() {
		return mValue;
	}

	/**
	 * Gets a time lapse interval by its name.
	 *
	 * @param name Name of time lapse interval.
	 * @return The TimeLapseInterval instance.
	 * @throws IllegalArgumentException The specified name is not valid.
	 */
	public static TimeLapseInterval convertFrom(String name) throws IllegalArgumentException {
		// The strings carry the unit with no space, as in "0.5sec", so "0.5 sec" or ".5sec" throw
		// IllegalArgumentException. Case is ignored.
		for (TimeLapseInterval interval : values()) {
			if (interval.getValue().equalsIgnoreCase(name)) {
				return interval;
			}
		}

		throw new IllegalArgumentException(name);
	}
}
