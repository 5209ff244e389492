package com.samsung.android.sdk.gear360.device.data;

/**
 * This model class represents the information about storage status of camera.
 */
@SuppressWarnings("unused")
public class StorageInformation {

	/**
	 * The sizes are in bytes and stored independently, so nothing here keeps used plus available
	 * equal to total.
	 */
	private long mTotalSize;
	private long mUsedSize;
	private long mAvailableSize;

	/**
	 * Gets current total storage size of camera device. This is memory size of camera, so available storage could be less than this.
	 *
	 * @return Total storage size
	 */
	public long getTotalSize() {
		return mTotalSize;
	}

	/**
	 * Sets current total storage size
	 *
	 * @param totalSize Current total size of storage media in bytes
	 */
	public void setTotalSize(long totalSize) {
		this.mTotalSize = totalSize;
	}

	/**
	 * Gets amount of storage that is used in camera device.
	 *
	 * @return Amount of used storage
	 */
	public long getUsedSize() {
		return mUsedSize;
	}

	/**
	 * Sets used storage amount for camera device
	 *
	 * @param usedSize Amount of used storage in bytes
	 */
	public void setUsedSize(long usedSize) {
		this.mUsedSize = usedSize;
	}

	/**
	 * Gets amount of storage that is available in camera device.
	 *
	 * @return Amount of available storage
	 */
	public long getAvailableSize() {
		return mAvailableSize;
	}

	/**
	 * Sets available storage amount for camera device
	 *
	 * @param availableSize Amount of available storage in bytes
	 */
	public void setAvailableSize(long availableSize) {
		this.mAvailableSize = availableSize;
	}

	@Override
	public String toString() {
		// Prints raw byte counts, for example "StorageInformation(Total:1024, Used:512,
		// Available:512)".
		return "StorageInformation(" +
				"Total:" + mTotalSize +
				", Used:" + mUsedSize +
				", Available:" + mAvailableSize +
				')';
	}

}
