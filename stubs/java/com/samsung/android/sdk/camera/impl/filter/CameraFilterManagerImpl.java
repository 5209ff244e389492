// Stand-in for the Samsung camera SDK (com.samsung.android.sdk.camera), which no registry serves:
// the filter manager made for a device that has the filter feature.
package com.samsung.android.sdk.camera.impl.filter;

import android.content.Context;

import com.samsung.android.sdk.camera.filter.SCameraFilterManager;

public class CameraFilterManagerImpl extends SCameraFilterManager {
    public CameraFilterManagerImpl(Context context) {
    }
}
