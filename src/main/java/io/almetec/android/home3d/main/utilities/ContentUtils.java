package io.almetec.android.home3d.main.utilities;

import android.content.Context;
import android.net.Uri;

import io.almetec.android.sdk.main.util.FilePathUtil;

/**
 * Finds the file behind a picked item, when there is one; the SDK's FilePathUtil does the
 * resolving.
 */
public class ContentUtils {

    /**
     * The file path behind the uri, or null when the content has no file of its own.
     */
    public static String getPath(Context context, Uri uri) {
        return FilePathUtil.getPath(context, uri);
    }
}
