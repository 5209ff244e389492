// Stand-in for the Samsung camera SDK (com.samsung.android.sdk.camera), which no registry serves:
// the manager of the camera's image filters (type only).
package com.samsung.android.sdk.camera.filter;

public abstract class SCameraFilterManager {
}
