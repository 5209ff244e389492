package com.samsung.android.sdk.gear360.device.data;

/**
 * This model class represents one file of the file list on the Gear 360 storage.
 */
public class FileInformation {

	private String mId;
	private String mTitle;
	private FileType mType;

	/**
	 * Gets the id of the file, which the file requests of the FileManager take.
	 *
	 * @return The file id.
	 */
	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public FileType getType() {
		return mType;
	}

	public void setType(FileType type) {
		this.mType = type;
	}
}
