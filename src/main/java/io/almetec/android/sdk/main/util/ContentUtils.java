package io.almetec.android.sdk.main.util;

import android.content.Context;
import android.net.Uri;

/**
 * Path of the file behind a picked content Uri; FilePathUtil does the resolving.
 */
public class ContentUtils {

    public static String getPath(Context context, Uri uri) {
        return FilePathUtil.getPath(context, uri);
    }
}
