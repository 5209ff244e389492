package io.almetec.android.home3d.main.utilities;

import android.content.Context;
import android.util.DisplayMetrics;

public class Utils {

    /**
     * How many columns of at least the given width in dp fit across the screen; one at least.
     */
    public static int getMaxColumnsForScreen(Context context, int columnWidthDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float widthDp = metrics.widthPixels / metrics.density;
        return Math.max(1, (int) (widthDp / columnWidthDp));
    }

    public static boolean isOnline(Context context) {
        return io.almetec.android.sdk.main.util.Utils.isOnline(context);
    }
}
