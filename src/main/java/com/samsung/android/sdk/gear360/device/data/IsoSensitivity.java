package com.samsung.android.sdk.gear360.device.data;

/**
 * This enum defines Camera Iso sensitivity values.
 */
public enum IsoSensitivity {

	/**
	 * Iso sensitivity level 400
	 */
	ISO_400("400"),

	/**
	 * Iso sensitivity level 800
	 */
	ISO_800("800"),

	/**
	 * Iso sensitivity level 1600
	 */
	ISO_1600("1600");


	private String mValue;

	public final String getValue() {
		return mValue;
	}

	IsoSensitivity(String value1) {
		this.mValue = value1;
	}

	/**
	 * Gets a Iso Sensitivity by its value.
	 *
	 * @param value Value of Iso Sensitivity.
	 * @return Iso Sensitivity instance
	 * @throws IllegalArgumentException              The specified value is not valid.
	 */
	public static IsoSensitivity convertFrom(String value) throws IllegalArgumentException {
		// The comparison is on text, not number: "400" matches, but "0400" or " 400" throw
		// IllegalArgumentException.
		for (IsoSensitivity IsoSensitivity : values()) {
			if (IsoSensitivity.getValue().equalsIgnoreCase(value)) {
				return IsoSensitivity;
			}
		}

		throw new IllegalArgumentException(value);
	}
}
