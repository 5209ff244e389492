package com.samsung.android.sdk.gear360.device.data;

/**
 * This model class represents the information about battery level and its status.
 */
public class BatteryInformation {

	/**
	 * This enum defines battery status.
	 */
	public enum BatteryStatus {
        /**
         * Device is charging its battery.
         */
		CHARGING("On"),

        /**
         * Device is not charging.
         */
        UNPLUGGED("Off"),

        /**
         * Battery is in unchargeable state, this status may occur due to some problems in battery hardware.
         */
        NOT_CHARGING("Erase"),

		/**
		 * Device is in charging state, but its temperature is higher or lower than normal operating temperature range.
		 */
		TEMPERATURE_ERROR("TEMP_Error");
        private String mValue;

        BatteryStatus(String value) {
            this.mValue = value;
        }

        /**
         * Returns a string value of battery status.
         *
         * @return String value of battery status.
         */
        public final String getValue() {
            return mValue;
        }

        /**
         * Gets a battery status by its name.
         *
         * @param name Name of battery.
         * @return BatteryStatus instance
         * @throws IllegalArgumentException The specified name is not valid.
         */
        public static BatteryStatus convertFrom(String name) throws IllegalArgumentException {
            // Matches the device strings "On", "Off", "Erase" and "TEMP_Error", ignoring case;
            // null or any other name throws IllegalArgumentException.
            for (BatteryStatus status : values()) {
                if (status.getValue().equalsIgnoreCase(name)) {
                    return status;
                }
            }

            throw new IllegalArgumentException(name);
        }
    }

	/**
	 * The level is stored as given, with no clamping to 0-100. The status stays null until it is
	 * set.
	 */
	private int				mBatteryLevel;
	private BatteryStatus	mBatteryState;

	/**
	 * Gets the battery level of the device in the range of 0-100.
	 *
	 * @return The level of the battery.
	 */
	public int getBatteryLevel() {
		return mBatteryLevel;
	}

	/**
	 * Sets the battery level.
	 *
	 * @param batteryLevel The battery level.
	 */
	public void setBatteryLevel(int batteryLevel) {
		this.mBatteryLevel = batteryLevel;
	}

	/**
	 * Gets the status of the device battery.
	 *
	 * @return The battery status. See {@link BatteryStatus} for details.
	 */
	public BatteryStatus getBatteryStatus() {
		return mBatteryState;
	}

	/**
	 * Sets the status of the device battery.
	 *
	 * @param batteryState The status of batter. See {@link BatteryStatus} for details.
	 */
	public void setBatteryStatus(BatteryStatus batteryState) {
		this.mBatteryState = batteryState;
	}

	@Override
	public String toString() {
		// A status that has not been set is shown as null.
		return "BatteryInformation{" +
				"mBatteryLevel=" + mBatteryLevel +
				", mBatteryState=" + (mBatteryState == null ? null : mBatteryState.getValue()) +
				'}';
	}

}
