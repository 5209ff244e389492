/*
 * Steps of the per-frame handshake between the decode thread and the render loop, valued 0 to 4.
 */
package com.samsung.android.sdk.gear360.core.stitching.filecopy;

public enum StitchState {
    STATE_INIT(0),
    STATE_DECODED(1),
    STATE_RENDERED(2),
    STATE_ENCODED(3),
    STATE_DECODE_COMPLETED(4);

    private int mValue;

    StitchState(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
