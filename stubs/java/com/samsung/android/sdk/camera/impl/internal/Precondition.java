// Stand-in for the Samsung camera SDK (com.samsung.android.sdk.camera), which no registry serves:
// argument checks.
package com.samsung.android.sdk.camera.impl.internal;

public final class Precondition {
    private Precondition() {
    }

    /** Throws NullPointerException with the message when the value is null. */
    public static <T> T checkNotNull(T value, String message) {
        if (value == null) throw new NullPointerException(message);
        return value;
    }
}
