/*
 * An immutable progress record. The type tells which step it belongs to, and the progress is a
 * percent from 0 to 100. The sizes are preformatted text such as "1.5 MB" while downloading, and
 * empty strings while extracting.
 */
package io.almetec.android.home3d.main.model;

/**
 * Progress of a tour download, posted while the zip is fetched (type 1) and unpacked (type 2).
 */
public class Download {

    public static final int TYPE_DOWNLOAD = 1;
    public static final int TYPE_EXTRACT = 2;

    private final int type;
    private final int progress;
    private final String currentFileSize;
    private final String totalFileSize;

    public Download(int type, int progress, String currentFileSize, String totalFileSize) {
        this.type = type;
        this.progress = progress;
        this.currentFileSize = currentFileSize;
        this.totalFileSize = totalFileSize;
    }

    public int getType() {
        return type;
    }

    public int getProgress() {
        return progress;
    }

    public String getCurrentFileSize() {
        return currentFileSize;
    }

    public String getTotalFileSize() {
        return totalFileSize;
    }
}
