/*
 * Plain mutable holder of one camera file's id, media type, photo flag, size, name and capture
 * date; each field stays null, false or 0 until its setter runs.
 */
package io.almetec.android.sdk.camera.ocamera.osc.view;

/**
 * A file on the camera chosen for download; its media type is an ImageInfo format code.
 */
public class ThetaItem {
    private String fileId;
    private String mediaType;
    private boolean isPhoto;
    /**
     * A long, so sizes past the int limit of about 2 GiB still fit.
     */
    private long fileSize;
    private String fileName;
    /**
     * Kept as the text it was given; nothing here parses or checks it.
     */
    private String captureDate;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setIsPhoto(boolean isPhoto) {
        this.isPhoto = isPhoto;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getCaptureDate() {
        return captureDate;
    }

    public void setCaptureDate(String captureDate) {
        this.captureDate = captureDate;
    }
}
