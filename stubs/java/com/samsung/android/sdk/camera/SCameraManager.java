// Stand-in for the Samsung camera SDK (com.samsung.android.sdk.camera), which no registry serves:
// the camera manager, a device not rebuilt here.
package com.samsung.android.sdk.camera;

import android.content.Context;

public class SCameraManager {
    private SCameraManager() {
    }

    static SCameraManager createImpl(Context context) {
        return new SCameraManager();
    }
}
