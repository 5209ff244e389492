// Stand-in for the Samsung camera SDK (com.samsung.android.sdk.camera), which no registry serves:
// the processor manager made for a device that has the processor feature.
package com.samsung.android.sdk.camera.impl.processor;

import android.content.Context;

import com.samsung.android.sdk.camera.processor.SCameraProcessorManager;

public class CameraProcessorManagerImpl extends SCameraProcessorManager {
    public CameraProcessorManagerImpl(Context context) {
    }
}
