/*
 * Holds one int result code, which is zero until setResult is called.
 */
package com.samsung.android.sdk.gear360.core.data;

public class RecordingResult {

    private int result;

    public final int getResult() {
        return this.result;
    }

    public final void setResult(int result) {
        this.result = result;
    }

}
