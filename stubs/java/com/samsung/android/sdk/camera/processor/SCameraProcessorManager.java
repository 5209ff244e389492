// Stand-in for the Samsung camera SDK (com.samsung.android.sdk.camera), which no registry serves:
// the manager of the camera's image processors (type only).
package com.samsung.android.sdk.camera.processor;

public abstract class SCameraProcessorManager {
}
