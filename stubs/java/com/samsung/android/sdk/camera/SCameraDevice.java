// Stand-in for the Samsung camera SDK (com.samsung.android.sdk.camera), which no registry serves:
// a camera device, a device not rebuilt here, with the state callback the app extends.
package com.samsung.android.sdk.camera;

public abstract class SCameraDevice {
    public abstract static class StateCallback {
        public abstract void onOpened(SCameraDevice camera);

        public abstract void onDisconnected(SCameraDevice camera);

        public abstract void onError(SCameraDevice camera, int error);
    }
}
