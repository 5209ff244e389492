package com.samsung.android.sdk.gear360.device.data;

/**
* Model class which represent file information
*/
@SuppressWarnings({"JavadocReference", "unused", "WeakerAccess"})
public class FileDetailInformation {

	// Plain holder with no validation. Unset object fields stay null and numeric ones stay 0.
	private String mId;
	private String mTitle;
	// Whole seconds as an int; 0 also means not set, and nothing tells the two apart.
	private int mDuration;
	// Bitrate, size and frame rate are kept as the device's text, so callers must parse them
	// before any arithmetic.
	private String mBitrate;
	// Text such as "2304x1296"; it is not split into width and height here.
	private String mResolution;
	private long mTakenTimeUtc;
	private String mSize;
	private String mFrameRate;
	// Enum fields hold converted values, so a raw device string must go through that enum's
	// convertFrom first.
	private PhotoOrientation mOrientation;
	// Coordinates stay as decimal-degree strings, so no precision is lost or added here.
	private String mLongitude;
	private String mLatitude;
	private String mModel;
	private WhiteBalance mWhiteBalance;
	private String mMaker;
	private MainLens mMainLens;
	private FileType mFileType;

    /**
     * Gets the Id of the file.
     *
     * @return Id of the file.
     */
	public String getId() {
		return mId;
	}

    /**
     * Sets the Id of the file.
     *
     * @param id Id of the file.
     */
	public void setId(String id) {
		this.mId = id;
	}

    /**
     * Gets the title of the file.
     *
     * @return Title of the file.
     */
	public String getTitle() {
		return mTitle;
	}

    /**
     * Sets the title of the file.
     *
     * @param title Title of the file.
     */
	public void setTitle(String title) {
		this.mTitle = title;
	}

    /**
     * Gets duration of the recorded video in sec.
     *
     * @return Duration of the recorded video in sec.
     */
	public int getDuration() {
		return mDuration;
	}

    /**
     * Sets duration of the recorded video in sec.
     *
     * @param duration Duration of the recorded video in sec.
     */
	public void setDuration(int duration) {
		this.mDuration = duration;
	}

    /**
     * Gets the bitrate of the video in bits per second. The bit rate is measured in the unit of bps.
     *
     * @return Bitrate of the video in bits per second.
     */
	public String getBitrate() {
		return mBitrate;
	}

    /**
     * Sets the bitrate of the video in bits per second.
     *
     * @param bitrate Bitrate of the video in bits per second.
     */
	public void setBitrate(String bitrate) {
		this.mBitrate = bitrate;
	}

    /**
     * Gets the resolution of the file.
     *
     * @return Resolution of the file in string format. For example, “2304x1296”.
     */
	public String getResolution() {
		return mResolution;
	}

    /**
     * Sets the resolution of the file.
     *
     * @param resolution Resolution of the file in string format.
     */
	public void setResolution(String resolution) {
		this.mResolution = resolution;
	}

    /**
     * Gets the UTC time (Greenwich Mean Time) of the file taken.
     *
     * @return UTC time (Greenwich Mean Time) of the file taken.
     */
	public long getTakenTimeUtc() {
		return mTakenTimeUtc;
	}

    /**
     * Sets the UTC time (Greenwich Mean Time) of the file taken.
     *
     * @param takenTimeUtc UTC time (Greenwich Mean Time) of the file taken.
     */
	public void setTakenTimeUtc(long takenTimeUtc) {
		this.mTakenTimeUtc = takenTimeUtc;
	}

    /**
     * Gets the size of the file in byte.
     *
     * @return Size of the file in byte.
     */
	public String getSize() {
		return mSize;
	}

    /**
     * Sets the size of the file in byte.
     *
     * @param size Size of the file in byte.
     */
	public void setSize(String size) {
		this.mSize = size;
	}

    /**
     * Gets the frame rate measured in frames per second to build the finally displayed video or image.
     *
     * @return Frame rate of the video measured in frames per second to build the finally displayed video or image.
     */
	public String getFrameRate() {
		return mFrameRate;
	}

    /**
     * Sets the frame rate measured in frames per second to build the finally displayed video or image.
     *
     * @param frameRate Frame rate of the video measured in frames per second to build the finally displayed video or image.
     */
	public void setFrameRate(String frameRate) {
		this.mFrameRate = frameRate;
	}

    /**
     * Gets the rotation information of an image.
     *
     * @return Rotation information of an image.
     */
	public PhotoOrientation getOrientation() {
		return mOrientation;
	}

    /**
     * Sets the rotation information of an image.
     *
     * @param orientation Rotation information of an image.
     */
	public void setOrientation(PhotoOrientation orientation) {
		this.mOrientation = orientation;
	}

    /**
     * Gets the shooting position in format of longitude degree in decimal notation.
     *
     * @return Shooting position in format of longitude degree in decimal notation.
     */
	public String getLongitude() {
		return mLongitude;
	}

    /**
     * Sets the shooting position in format of longitude degree in decimal notation.
     *
     * @param mLongitude Shooting position in format of longitude degree in decimal notation.
     */
	public void setLongitude(String mLongitude) {
		// The parameter shares the field's name, so "this." is required; without it the assignment
		// would write the parameter to itself.
		this.mLongitude = mLongitude;
	}

    /**
     * Gets the shooting position in format of latitude degree in decimal notation.
     *
     * @return Shooting position in format of latitude degree in decimal notation.
     */
	public String getLatitude() {
		return mLatitude;
	}

    /**
     * Sets the shooting position in format of latitude degree in decimal notation.
     *
     * @param latitude Shooting position in format of latitude degree in decimal notation.
     */
	public void setLatitude(String latitude) {
		this.mLatitude = latitude;
	}

    /**
     * Gets the model of the camera.
     *
     * @return Model of the camera.
     */
	public String getModel() {
		return mModel;
	}

    /**
     * Sets the model of the camera.
     *
     * @param model Model of the camera.
     */
	public void setModel(String model) {
		this.mModel = model;
	}

    /**
     * Gets the current white balance. The light source is estimated as per the white color in the image.
     *
     * @return Current white balance.
     */
	public WhiteBalance getWhiteBalance() {
		return mWhiteBalance;
	}

    /**
     * Sets the current white balance. The light source is estimated as per the white color in the image.
     *
     * @param whiteBalance Current white balance.
     */
	public void setWhiteBalance(WhiteBalance whiteBalance) {
		this.mWhiteBalance = whiteBalance;
	}

    /**
     * Gets the maker of the camera.
     *
     * @return Maker of the camera.
     */
	public String getMaker() {
		return mMaker;
	}

    /**
     * Sets the maker of the camera.
     *
     * @param maker Maker of the camera.
     */
	public void setMaker(String maker) {
		this.mMaker = maker;
	}

    /**
     * Gets the main lens which was used in the recording or the photo shooting.
     *
     * @return The main lens which was used in the recording or the photo shooting.
     */
	public MainLens getMainLens() {
		return mMainLens;
	}

    /**
     * Sets the main lens which was used in the recording or the photo shooting.
     *
     * @param mainLens The main lens which was used in the recording or the photo shooting.
     */
	public void setMainLens(MainLens mainLens) {
		this.mMainLens = mainLens;
	}

    /**
     * Gets the file type.
     *
     * @return File type.
     */
	public FileType getFileType() {
		return mFileType;
	}

    /**
     * Set the file type.
     *
     * @param fileType File type.
     */
	public void setFileType(FileType fileType) {
		this.mFileType = fileType;
	}

	// Every field, numbers included, is wrapped in single quotes. Enums print their constant name,
	// not the device string, and unset fields print as null.
	@Override
	public String toString() {
		return "FileDetailInformation{ " +
				"mId='" + mId + '\'' +
				" mTitle='" + mTitle + '\'' +
				" mDuration='" + mDuration + '\'' +
				", mBitrate='" + mBitrate + '\'' +
				", mResolution='" + mResolution + '\'' +
				", mTakenTimeUtc='" + mTakenTimeUtc + '\'' +
				", mSize='" + mSize + '\'' +
				", mFrameRate='" + mFrameRate + '\'' +
				", mOrientation='" + mOrientation + '\'' +
				", mLongitude='" + mLongitude + '\'' +
				", mLatitude='" + mLatitude + '\'' +
				", mModel='" + mModel + '\'' +
				", mWhiteBalance='" + mWhiteBalance + '\'' +
				", mMaker='" + mMaker + '\'' +
				", mMainLens='" + mMainLens + '\'' +
				", mFileType='" + mFileType + '\'' +
				'}';
	}
}
