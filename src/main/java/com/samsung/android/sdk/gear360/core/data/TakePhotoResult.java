package com.samsung.android.sdk.gear360.core.data;

/**
 * Operation result of takePhoto
 */
public class TakePhotoResult {
    /**
     * Stays zero until setResultCode is called.
     */
    private int resultCode;

    public final int getResultCode() {
        return resultCode;
    }

    public final void setResultCode(final int resultCode) {
        this.resultCode = resultCode;
    }

}
