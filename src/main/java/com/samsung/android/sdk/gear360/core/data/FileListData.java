/*
 * Carries a list of FileItemData together with two counts that are set separately and never
 * checked against the list's size.
 */
package com.samsung.android.sdk.gear360.core.data;

import java.util.List;

public class FileListData {
    /**
     * The list reference is stored and returned as is, so changes made through either side are
     * shared.
     */
    private List<FileItemData> items;
    private int totalCount;
    private int returnedCount;

    public final List<FileItemData> getItems() {
        return this.items;
    }

    public final void setItems(List<FileItemData> items) {
        this.items = items;
    }

    public final int getTotalCount() {
        return this.totalCount;
    }

    public final void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public final int getReturnedCount() {
        return this.returnedCount;
    }

    public final void setReturnedCount(int returnedCount) {
        this.returnedCount = returnedCount;
    }

    /**
     * startIndex is always printed as 0, and the label reads FileListInformation rather than the
     * class name.
     */
    @Override
    public String toString() {
        return "FileListInformation{fileItemDataList =" + this.items +
                ", startIndex=" + 0 +
                ", totalCount=" + this.totalCount +
                ", returnedCount=" + this.returnedCount +
                '}';
    }
}
