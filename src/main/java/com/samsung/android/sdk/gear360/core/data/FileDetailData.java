/*
 * Holds the metadata of one media file as text fields, each behind a getter and setter that store
 * and return the value exactly as given. No field is parsed, checked or derived from another, so
 * any of them may be null and callers convert values themselves. toString writes every field,
 * which makes the object easy to log.
 */
package com.samsung.android.sdk.gear360.core.data;

public class FileDetailData {

    /**
     * The identifier is kept as given; nothing here checks it for format or uniqueness.
     */
    private String id;
    private String title;
    /**
     * Duration, bitrate, resolution, size and frame rate are kept as text, so sorting or comparing
     * them needs parsing by the caller, who must also handle null.
     */
    private String duration;
    private String bitrate;
    private String resolution;
    /**
     * The taken time is held twice, as a date string and as a millisecond string, and the setters
     * do not keep the two in step.
     */
    private String takenTimeDate;
    private String takenTimeMilliseconds;
    private String size;
    private String videoCodec;
    private String audioCodec;
    private String audioChannel;
    private String frameRate;
    private String orientation;
    /**
     * Coordinates are plain strings here, unlike Location, which keeps doubles and formats them
     * itself.
     */
    private String longitude;
    private String latitude;
    private String model;
    private String whiteBalance;
    private String maker;
    private String stitch;
    private String head;
    /**
     * The three URLs are independent; setting one never fills in or changes the others.
     */
    private String thumbnailUrl;
    private String screennailUrl;
    private String fileUrl;

    public final String getId() {
        return this.id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getDuration() {
        return this.duration;
    }

    public final void setDuration(String duration) {
        this.duration = duration;
    }

    public final String getBitrate() {
        return this.bitrate;
    }

    public final void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public final String getResolution() {
        return this.resolution;
    }

    public final void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public final String getTakenTimeDate() {
        return this.takenTimeDate;
    }

    public final void setTakenTimeDate(String takenTimeDate) {
        this.takenTimeDate = takenTimeDate;
    }

    public final String getTakenTimeMilliseconds() {
        return this.takenTimeMilliseconds;
    }

    public final void setTakenTimeMilliseconds(String takenTimeMilliseconds) {
        this.takenTimeMilliseconds = takenTimeMilliseconds;
    }

    public final String getSize() {
        return this.size;
    }

    public final void setSize(String size) {
        this.size = size;
    }

    /**
     * videoCodec, audioCodec and audioChannel have setters but no getters, so outside this class
     * their values show up only in toString.
     */
    public final void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
    }

    public final void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public final void setAudioChannel(String audioChannel) {
        this.audioChannel = audioChannel;
    }

    public final String getFrameRate() {
        return this.frameRate;
    }

    public final void setFrameRate(String frameRate) {
        this.frameRate = frameRate;
    }

    public final String getOrientation() {
        return this.orientation;
    }

    public final void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public final String getLongitude() {
        return this.longitude;
    }

    public final void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public final String getLatitude() {
        return this.latitude;
    }

    public final void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public final String getModel() {
        return this.model;
    }

    public final void setModel(String model) {
        this.model = model;
    }

    public final String getWhiteBalance() {
        return this.whiteBalance;
    }

    public final void setWhiteBalance(String whiteBalance) {
        this.whiteBalance = whiteBalance;
    }

    public final String getMaker() {
        return this.maker;
    }

    public final void setMaker(String maker) {
        this.maker = maker;
    }

    public final String getStitch() {
        return this.stitch;
    }

    public final void setStitch(String stitch) {
        this.stitch = stitch;
    }

    public final String getHead() {
        return this.head;
    }

    public final void setHead(String head) {
        this.head = head;
    }

    public final String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    public final void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public final String getScreennailUrl() {
        return this.screennailUrl;
    }

    public final void setScreennailUrl(String screennailUrl) {
        this.screennailUrl = screennailUrl;
    }

    public final String getFileUrl() {
        return this.fileUrl;
    }

    public final void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    /**
     * Labels carry an m prefix that the field names lack, and null fields print as 'null'. For
     * example, id "7" with everything else unset gives FileDetailData{mId='7', mTitle='null', and
     * so on.
     */
    @Override
    public String toString() {
        return "FileDetailData{mId='" + this.id + '\'' +
                ", mTitle='" + this.title + '\'' +
                ", mDuration='" + this.duration + '\'' +
                ", mBitrate='" + this.bitrate + '\'' +
                ", mResolution='" + this.resolution + '\'' +
                ", mTakenTimeDate='" + this.takenTimeDate + '\'' +
                ", mTakenTimeMilliseconds='" + this.takenTimeMilliseconds + '\'' +
                ", mSize='" + this.size + '\'' +
                ", mVideoCodec='" + this.videoCodec + '\'' +
                ", mAudioCodec='" + this.audioCodec + '\'' +
                ", mAudioChannel='" + this.audioChannel + '\'' +
                ", mFrameRate='" + this.frameRate + '\'' +
                ", mOrientation='" + this.orientation + '\'' +
                ", mLongitude='" + this.longitude + '\'' +
                ", mLatitude='" + this.latitude + '\'' +
                ", mModel='" + this.model + '\'' +
                ", mWhiteBalance='" + this.whiteBalance + '\'' +
                ", mMaker='" + this.maker + '\'' +
                ", mStitch='" + this.stitch + '\'' +
                ", mHead='" + this.head + '\'' +
                ", mThumbnailUrl='" + this.thumbnailUrl + '\'' +
                ", mScreennailUrl='" + this.screennailUrl + '\'' +
                ", mFileUrl='" + this.fileUrl + '\'' +
                '}';
    }
}
