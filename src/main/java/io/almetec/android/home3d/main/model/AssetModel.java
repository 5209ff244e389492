package io.almetec.android.home3d.main.model;

import java.io.Serializable;

/**
 * An asset to create on the server before its file is uploaded.
 */
public class AssetModel implements Serializable {

    String name;
    String type;
    String fileExtension;
    long fileSize;

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
