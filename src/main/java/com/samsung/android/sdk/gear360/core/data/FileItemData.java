/*
 * Holds the string fields describing one entry in a file listing, and FileListData keeps a list of
 * these. Each setter stores its argument as given without checks, so any field may be null.
 */
package com.samsung.android.sdk.gear360.core.data;

public class FileItemData {

    private String id;
    private String itemTitle;
    private String date;
    private String directory;
    private String originalPath;
    /**
     * The file size is text, not a number, so summing or comparing sizes needs parsing by the
     * caller.
     */
    private String originalFileSize;
    private String thumbnailPath;
    private String screenNailPath;

    public final String getId() {
        return this.id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getItemTitle() {
        return this.itemTitle;
    }

    public final void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public final String getDate() {
        return this.date;
    }

    public final void setDate(String date) {
        this.date = date;
    }

    public final String getDirectory() {
        return this.directory;
    }

    public final void setDirectory(String directory) {
        this.directory = directory;
    }

    /**
     * originalPath, thumbnailPath and screenNailPath have setters but no getters, so outside this
     * class they appear only in toString.
     */
    public final void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public final String getOriginalFileSize() {
        return this.originalFileSize;
    }

    public final void setOriginalFileSize(String originalFileSize) {
        this.originalFileSize = originalFileSize;
    }

    public final void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public final void setScreenNailPath(String screenNailPath) {
        this.screenNailPath = screenNailPath;
    }

    /**
     * Labels match the field names here, unlike FileDetailData; null fields print as 'null'.
     */
    @Override
    public String toString() {
        return "FileItemData{id='" + this.id + '\'' +
                ", itemTitle='" + this.itemTitle + '\'' +
                ", date='" + this.date + '\'' +
                ", directory='" + this.directory + '\'' +
                ", originalPath='" + this.originalPath + '\'' +
                ", originalFileSize='" + this.originalFileSize + '\'' +
                ", thumbnailPath='" + this.thumbnailPath + '\'' +
                ", screenNailPath='" + this.screenNailPath + '\'' +
                '}';
    }
}
