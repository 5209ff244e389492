package com.samsung.android.sdk.gear360.device.data;

/**
 * This enum defines timer options.
 */
@SuppressWarnings("unused")
public enum Timer {
	/**
	 * Timer is off
	 */
	OFF("Off", 0),


	/**
	 * Timer is at 2 seconds
	 */
	TWO_SECONDS("2sec", 2),

	/**
	 * Timer is at 5 seconds
	 */
	FIVE_SECONDS("5sec", 5),

	/**
	 * Timer is at 10 seconds
	 */
	TEN_SECONDS("10sec", 10);

	private String mValue;
	/**
	 * Seconds of delay. OFF carries 0 rather than a special marker.
	 */
	private int mTime;

	Timer(String value, int time) {
		this.mValue = value;
		this.mTime = time;
	}

	/**
	 * Returns a string value of timer.
	 *
	 * @return String value of timer.
	 */
	public final String getValue() {
		return mValue;
	}

	/**
	 * Returns the timer time in seconds.
	 *
	 * @return Timer time in seconds.
	 */
	public final int getTime() {
		return mTime;
	}

	/**
	 * Gets a timer by its name.
	 *
	 * @param name Name of timer.
	 * @return The Timer instance.
	 * @throws IllegalArgumentException The specified name is not valid.
	 */
	public static Timer convertFrom(String name) throws IllegalArgumentException {
		// Only the string is matched, ignoring case; the seconds value plays no part, so "2"
		// throws while "2sec" resolves.
		for (Timer timer : values()) {
			if (timer.getValue().equalsIgnoreCase(name)) {
				return timer;
			}
		}

		throw new IllegalArgumentException(name);
	}
}
