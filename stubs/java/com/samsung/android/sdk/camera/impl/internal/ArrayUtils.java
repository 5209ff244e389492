// Stand-in for the Samsung camera SDK (com.samsung.android.sdk.camera), which no registry serves:
// array helpers.
package com.samsung.android.sdk.camera.impl.internal;

import java.util.Objects;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    /** True when the array holds an element equal to the value; false for a null array. */
    public static <T> boolean contains(T[] array, T value) {
        if (array == null) return false;
        for (T element : array) {
            if (Objects.equals(element, value)) return true;
        }
        return false;
    }
}
