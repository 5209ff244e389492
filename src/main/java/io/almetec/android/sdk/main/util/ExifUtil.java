/*
 * Reads EXIF metadata with the support-library ExifInterface. extractExif tests the make, model
 * and software tags against a fixed, case-insensitive keyword list. copyExif copies a fixed list
 * of tags from one image file into another and saves them there.
 */
package io.almetec.android.sdk.main.util;

import android.support.media.ExifInterface;
import android.text.TextUtils;

import java.io.IOException;

public class ExifUtil {

    /**
     * Upper-cases the input before each substring test, so the match ignores case: "Ricoh Co."
     * becomes "RICOH CO.", which contains RICOH, so the result is true. A null source throws,
     * which is why callers check for empty first.
     */
    private static boolean is360Camera(String source){
        return source.toUpperCase().contains("RICOH")
                || source.toUpperCase().contains("SAMSUNG")
                || source.toUpperCase().contains("GEAR")
                || source.toUpperCase().contains("THETA");
    }

    /**
     * Checks make, then model, then software, and returns true on the first non-empty tag that
     * matches. A file that cannot be opened ends in the IOException catch and yields false, the
     * same result as an image whose tags all fail to match.
     */
    public static boolean extractExif(String imagePath) {
        try {
            android.support.media.ExifInterface  uExif = new android.support.media.ExifInterface(imagePath);
            String make = uExif.getAttribute(android.support.media.ExifInterface.TAG_MAKE);
            String model = uExif.getAttribute(android.support.media.ExifInterface.TAG_MODEL);
            String software = uExif.getAttribute(android.support.media.ExifInterface.TAG_SOFTWARE);
            // getAttribute returns null for an absent tag, and TextUtils.isEmpty covers both null
            // and "", so is360Camera only ever sees a non-empty string.
            if (!TextUtils.isEmpty(make) && is360Camera(make)){
                return true;
            } else if (!TextUtils.isEmpty(model) && is360Camera(model)){
                return true;
            } else return !TextUtils.isEmpty(software) && is360Camera(software);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies each listed tag that exists in oldPath into newPath. A tag missing from the source is
     * skipped, so any value newPath already holds for that tag stays unchanged. IOExceptions from
     * opening either file or from saving reach the caller.
     */
    public static void copyExif(String oldPath, String newPath) throws IOException {
        String[] attributes = new String[] {
                android.support.media.ExifInterface.TAG_DATETIME,
                android.support.media.ExifInterface.TAG_DATETIME_DIGITIZED,
                android.support.media.ExifInterface.TAG_EXPOSURE_TIME,
                android.support.media.ExifInterface.TAG_FLASH,
                android.support.media.ExifInterface.TAG_FOCAL_LENGTH,
                android.support.media.ExifInterface.TAG_GPS_ALTITUDE,
                android.support.media.ExifInterface.TAG_GPS_ALTITUDE_REF,
                android.support.media.ExifInterface.TAG_GPS_DATESTAMP,
                android.support.media.ExifInterface.TAG_GPS_LATITUDE,
                android.support.media.ExifInterface.TAG_GPS_LATITUDE_REF,
                android.support.media.ExifInterface.TAG_GPS_LONGITUDE,
                android.support.media.ExifInterface.TAG_GPS_LONGITUDE_REF,
                android.support.media.ExifInterface.TAG_GPS_PROCESSING_METHOD,
                android.support.media.ExifInterface.TAG_GPS_TIMESTAMP,
                android.support.media.ExifInterface.TAG_MAKE,
                android.support.media.ExifInterface.TAG_MODEL,
                android.support.media.ExifInterface.TAG_SOFTWARE,
                android.support.media.ExifInterface.TAG_ORIENTATION,
                android.support.media.ExifInterface.TAG_SUBSEC_TIME,
                android.support.media.ExifInterface.TAG_WHITE_BALANCE
        };
        android.support.media.ExifInterface uExif = new android.support.media.ExifInterface(oldPath);
        android.support.media.ExifInterface nExif = new android.support.media.ExifInterface(newPath);
        if (attributes.length > 0) {
            for (int i = 0; i < attributes.length; ++i) {
                String value = uExif.getAttribute(attributes[i]);
                if (value != null)
                    nExif.setAttribute(attributes[i], value);
            }
            // setAttribute only changes the in-memory copy; this call rewrites newPath with the
            // new tags, and without it nothing reaches the file.
            nExif.saveAttributes();
        }
    }
}
