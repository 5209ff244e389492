/*
 * Describes one panorama, which may also carry a video: its URLs, size, viewing limits, camera and
 * lens, location and local file ids. These are mapped to JSON through Gson annotations. The type
 * field picks between normal, hybrid and time-lapse, and isHybridVideo and isTimeLapse test it
 * against the TYPE constants. Panoramas sort in descending order of getCreated through compareTo.
 * getVideoVFoV derives a vertical angle from the video's height relative to the panorama's.
 */
package io.almetec.android.sdk.main.service.model;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import io.almetec.android.sdk.main.service.gson.Skip;

public class Pano extends VRModel implements Comparable<Pano> {

    /**
     * These are the values stored in type. setType accepts any int, but only 1 and 2 are
     * recognised by the is methods.
     */
    public static int TYPE_NORMAL = 0;
    public static int TYPE_HYBRID = 1;
    public static int TYPE_TIMELAPSE = 2;

    String thumbUrl;

    String tourId;

    @SerializedName("pano_url")
    String path;
    @Skip
    String deviceFileId;
    /**
     * -1 marks a camera type not yet set. It remains when the JSON gives no value, because Gson
     * starts from the no-argument constructor.
     */
    int cameraType = -1;
    /**
     * Boxed, so it can be null when unset, unlike the int fields. lat and lng below behave the
     * same way.
     */
    Integer lensType;
    int type = TYPE_NORMAL;
    String address;
    Float lat;
    Float lng;
    boolean saved = false;
    @Skip
    int fileId = -1;
    @SerializedName("pano_width")
    int panoWidth;
    @SerializedName("pano_height")
    int panoHeight;

    @SerializedName("video_url")
    String videoPath;

    @SerializedName("video_roll")
    float videoRoll;

    @SerializedName("video_pitch")
    float videoPitch;


    @SerializedName("hfov")
    float fov;

    @SerializedName("vlookatmin")
    float vLookAtMin;

    @SerializedName("vlookatmax")
    float vLookAtMax;

    @SerializedName("hlookatmin")
    float hLookAtMin;

    @SerializedName("hlookatmax")
    float hLookAtMax;

    @SerializedName("video_height")
    float videoHeight;


    @SerializedName("fisheye")
    boolean fisheye;

    public Pano() {
    }

    /**
     * Goes through setPath, so the value lands in the field serialized as pano_url.
     */
    public Pano(String path) {
        setPath(path);
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    public void setDeviceFileId(String deviceFileId) {
        this.deviceFileId = deviceFileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public void setFisheye(boolean fisheye) {
        this.fisheye = fisheye;
    }

    public void setFov(float fov) {
        this.fov = fov;
    }

    public void setHLookAtMax(float hLookAtMax) {
        this.hLookAtMax = hLookAtMax;
    }

    public void setHLookAtMin(float hLookAtMin) {
        this.hLookAtMin = hLookAtMin;
    }

    public void setLat(Float lat) {
        this.lat = lat;
    }

    public void setLensType(Integer lensType) {
        this.lensType = lensType;
    }

    public void setLng(Float lng) {
        this.lng = lng;
    }

    public void setPanoHeight(int panoHeight) {
        this.panoHeight = panoHeight;
    }

    public void setPanoWidth(int panoWidth) {
        this.panoWidth = panoWidth;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVLookAtMax(float vLookAtMax) {
        this.vLookAtMax = vLookAtMax;
    }

    public void setVLookAtMin(float vLookAtMin) {
        this.vLookAtMin = vLookAtMin;
    }

    public void setVideoHeight(float videoHeight) {
        this.videoHeight = videoHeight;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setVideoPitch(float videoPitch) {
        this.videoPitch = videoPitch;
    }

    public void setVideoRoll(float videoRoll) {
        this.videoRoll = videoRoll;
    }

    public Integer getLensType() {
        return lensType;
    }

    public int getCameraType() {
        return cameraType;
    }

    public int getType() {
        return type;
    }

    public String getAddress() {
        return address;
    }

    public Float getLat() {
        return lat;
    }

    public Float getLng() {
        return lng;
    }

    public String getTourId() {
        return tourId;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public boolean isSaved() {
        return saved;
    }

    public String getPath() {
        return path;
    }

    public String getDeviceFileId() {
        return deviceFileId;
    }

    public int getFileId() {
        return fileId;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public int getPanoWidth() {
        return panoWidth;
    }

    public int getPanoHeight() {
        return panoHeight;
    }

    public float getVideoRoll() {
        return videoRoll;
    }

    public float getVideoPitch() {
        return videoPitch;
    }

    public float getFov() {
        return fov;
    }

    public float getVLookAtMin() {
        return vLookAtMin;
    }

    public float getVLookAtMax() {
        return vLookAtMax;
    }

    public float getHLookAtMin() {
        return hLookAtMin;
    }

    public float getHLookAtMax() {
        return hLookAtMax;
    }

    public float getVideoHeight() {
        return videoHeight;
    }

    public boolean isFisheye() {
        return fisheye;
    }

    @Override
    public int compareTo(@NonNull Pano o) {
        try {
            // The arguments are reversed, giving descending order: a pano created later sorts
            // before an earlier one. Any exception, such as a null created value, makes the two
            // compare as equal.
            return o.getCreated().compareTo(this.getCreated());
        } catch (Exception e) {
            return 0;
        }
    }

    public float getVideoVFoV() {
        Log.e("TAG", "getVideoVFoV = " + (float) (Math.PI * (videoHeight / panoHeight)));
        // videoHeight is a float, so the division is floating point. For example, a video 1000
        // high in a panorama 2000 high gives π × 0.5 ≈ 1.571. A panoHeight of 0 yields Infinity,
        // or NaN when videoHeight is also 0, rather than an exception.
        return (float) (Math.PI * (videoHeight / panoHeight));
    }

    public boolean isTimeLapse() {
        return type == TYPE_TIMELAPSE;
    }

    public boolean isHybridVideo() {
        return type == TYPE_HYBRID;
    }

}
