package com.samsung.android.sdk.gear360.device.data;

import java.util.ArrayList;
import java.util.List;

/**
 * This model class represents one page of the file list on the Gear 360 storage.
 */
public class FileListInformation {

	private List<FileInformation> mFileInformationList = new ArrayList<>();
	private int mReturnedCount;

	public List<FileInformation> getFileInformationList() {
		return mFileInformationList;
	}

	public void setFileInformationList(List<FileInformation> fileInformationList) {
		this.mFileInformationList = fileInformationList;
	}

	/**
	 * Gets the number of files the camera returned for the request.
	 *
	 * @return The returned count.
	 */
	public int getReturnedCount() {
		return mReturnedCount;
	}

	public void setReturnedCount(int returnedCount) {
		this.mReturnedCount = returnedCount;
	}
}
