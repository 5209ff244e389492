package com.samsung.android.sdk.gear360.device.data;

/**
 * This model class represents the orientation of the camera sent along with the stream.
 */
public class MotionInfo {

	private float mYaw;
	private float mPitch;
	private float mRoll;

	public float getYaw() {
		return mYaw;
	}

	public void setYaw(float yaw) {
		this.mYaw = yaw;
	}

	public float getPitch() {
		return mPitch;
	}

	public void setPitch(float pitch) {
		this.mPitch = pitch;
	}

	public float getRoll() {
		return mRoll;
	}

	public void setRoll(float roll) {
		this.mRoll = roll;
	}
}
