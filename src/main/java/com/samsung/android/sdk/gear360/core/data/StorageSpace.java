package com.samsung.android.sdk.gear360.core.data;

/**
 * Acquired storage space info
 */
public class StorageSpace {
    /** Used space size */
    public long usedSize = 0;
    /** Available space size */
    public long availableSize = 0;
    /** Total space size */
    public long totalSize = 0;
}
