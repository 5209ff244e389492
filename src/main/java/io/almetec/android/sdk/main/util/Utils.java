package io.almetec.android.sdk.main.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

/**
 * Connectivity and storage checks shared by the SDK screens and the app.
 */
public class Utils {

    /**
     * Free space, in bytes, that a capture needs on the external storage: a stitched panorama
     * with its source shots.
     */
    static final long MIN_FREE_SPACE = 100L * 1024 * 1024;

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Despite its name, true when the external storage still has room for a capture (at least
     * MIN_FREE_SPACE free), which is how its callers read it.
     */
    public static boolean isMemoryFull() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes() >= MIN_FREE_SPACE;
    }
}
