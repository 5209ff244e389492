// Stand-in for the Samsung SDK base (com.samsung.android.sdk), which no registry serves: thrown
// when the SDK can't run on this device.
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {
    public SsdkUnsupportedException(String message, int type) {
        super(message);
    }
}
