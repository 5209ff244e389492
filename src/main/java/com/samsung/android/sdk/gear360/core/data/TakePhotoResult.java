package com.samsung.android.sdk.gear360.core.data;

/**
 * Operation result of takePhoto
 */
public class TakePhotoResult {
    /**
     * The remaining shot count; stays zero until setRemainShotCnt is called.
     */
    private int resultCode;

    public final int getResultCode() {
        return resultCode;
    }

    public final void setRemainShotCnt(final int resultCode) {
        this.resultCode = resultCode;
    }

}
