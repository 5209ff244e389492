// Stand-in for the Samsung camera SDK (com.samsung.android.sdk.camera), which no registry serves:
// SDK-wide state, here only the usage logger that the image classes report to.
package com.samsung.android.sdk.camera.internal;

public final class SDKUtil {
    private static UsageLogger usageLogger;

    private SDKUtil() {
    }

    public interface UsageLogger {
        void logUsage();
    }

    /** The SDK utility needs no set-up here, so it is always ready. */
    public static boolean isInitialized() {
        return true;
    }

    public static void setUsageLogger(UsageLogger logger) {
        usageLogger = logger;
    }
}
