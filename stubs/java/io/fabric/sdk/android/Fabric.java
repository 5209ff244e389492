// Stand-in for Fabric (io.fabric.sdk.android), which no registry serves: it starts crash-report
// kits, which are not rebuilt here. It only keeps the kits it was given.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static List<Object> kits;

    public static void with(Context context, Object... kits) {
        Fabric.kits = Arrays.asList(kits);
    }
}
