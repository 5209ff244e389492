package com.samsung.android.sdk.gear360.device.data;

/**
 * This model class represents the location, in degrees, recorded with a photo or a video.
 */
public class Location {

	private double mLatitude;
	private double mLongitude;

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		this.mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		this.mLongitude = longitude;
	}
}
