package com.samsung.android.sdk.gear360.device.data;

/**
 * This model class represents the range of exposure values the camera supports: the lowest and
 * highest value and the step between two values.
 */
public class ExposureValueRange {

	private float mMin;
	private float mMax;
	private float mStep;

	public float getMin() {
		return mMin;
	}

	public void setMin(float min) {
		this.mMin = min;
	}

	public float getMax() {
		return mMax;
	}

	public void setMax(float max) {
		this.mMax = max;
	}

	public float getStep() {
		return mStep;
	}

	public void setStep(float step) {
		this.mStep = step;
	}

	@Override
	public String toString() {
		return "ExposureValueRange{" +
				"mMin=" + mMin +
				", mMax=" + mMax +
				", mStep=" + mStep +
				'}';
	}
}
