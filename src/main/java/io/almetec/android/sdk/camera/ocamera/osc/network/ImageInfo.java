/*
 * Holds one camera file entry, as built by HttpConnector.getLastItem, with every field fixed at
 * construction; the format code is worked out once, from the name's extension.
 */
package io.almetec.android.sdk.camera.ocamera.osc.network;

import java.util.Locale;

/**
 * One entry of the camera's file list. The format is taken from the file name's extension and
 * given as a PTP object format code.
 */
public class ImageInfo {
    public static final String FILE_FORMAT_CODE_EXIF_JPEG = "0x3801";
    public static final String FILE_FORMAT_CODE_EXIF_MPEG = "0x300B";

    private final String fileId;
    private final long fileSize;
    private final String fileName;
    private final String captureDate;
    private final String fileFormat;

    public ImageInfo(String fileId, long fileSize, String fileName, String captureDate) {
        this.fileId = fileId;
        this.fileSize = fileSize;
        this.fileName = fileName;
        this.captureDate = captureDate;
        // The match ignores case: "IMG.JPG" or "a.jpeg" give the JPEG code, "clip.MP4" gives the
        // MPEG code, and any other name gives an empty string. A null fileName throws here.
        String name = fileName.toLowerCase(Locale.US);
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            fileFormat = FILE_FORMAT_CODE_EXIF_JPEG;
        } else if (name.endsWith(".mp4")) {
            fileFormat = FILE_FORMAT_CODE_EXIF_MPEG;
        } else {
            fileFormat = "";
        }
    }

    public String getFileId() {
        return fileId;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public String getCaptureDate() {
        return captureDate;
    }

    public String getFileFormat() {
        return fileFormat;
    }
}
