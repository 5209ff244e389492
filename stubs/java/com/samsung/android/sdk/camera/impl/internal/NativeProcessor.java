// Stand-in for the Samsung camera SDK (com.samsung.android.sdk.camera), which no registry serves:
// tells whether the SDK's native core (library scamera_jni) can be loaded.
package com.samsung.android.sdk.camera.impl.internal;

public final class NativeProcessor {
    private static final boolean CORE_BASE_LOADED = load();

    private NativeProcessor() {
    }

    private static boolean load() {
        try {
            System.loadLibrary("scamera_jni");
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }

    public static boolean checkCoreBaseLoaded() {
        return CORE_BASE_LOADED;
    }
}
