// Stand-in for the Samsung SDK base (com.samsung.android.sdk), which no registry serves: tells a
// Samsung device by its maker.
package com.samsung.android.sdk;

import android.os.Build;

public final class SsdkVendorCheck {
    private SsdkVendorCheck() {
    }

    public static boolean isSamsungDevice() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
