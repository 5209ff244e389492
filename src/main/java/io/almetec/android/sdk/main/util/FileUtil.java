/*
 * Static helpers for files on shared external storage. They write a byte array into a public
 * directory, create folders under the public Pictures or Documents directories, build timestamp
 * file names, empty or recursively delete directories, and ask the media scanner to index files.
 * Failures surface as null or false return values plus log lines, not exceptions.
 */
package io.almetec.android.sdk.main.util;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import timber.log.Timber;

public class FileUtil {

    static String TAG = "FileUtil";

    /* Checks if external storage is available for read and write */
    private static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only the fully mounted state counts; any other state returned by
        // getExternalStorageState, read-only mounts included, gives false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public static void scanFile(String path, Context context) {
        // Trigger media scan
        Timber.e("need to trigger media scan " + path);
        String[] toBeScanned = {path};
        // The path is lower-cased so upper-case extensions such as ".JPG" still resolve; an
        // unknown extension leaves the MIME type null, which is passed on as is.
        String extension = MimeTypeMap.getFileExtensionFromUrl(path.toLowerCase(Locale.getDefault()));
        String mMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        MediaScannerConnection.scanFile(context, toBeScanned, new String[]{mMimeType}, null);
    }

    /**
     * Returns the absolute path of the written file, or null when storage is not mounted, the
     * directory/secondary folder cannot be created, or the write fails. An existing file with the
     * same name is overwritten. The media scan starts only after a successful write, and its
     * callback only logs.
     */
    public static String saveFileToPublicExternal(Context context, String directory, String secondary, String filename, byte[] data) {
        if (!isExternalStorageWritable())
            return null;
        File file = new File(Environment.getExternalStoragePublicDirectory(directory), secondary);
        if (!file.exists() && !file.mkdirs()) {
            Log.e("ExternalStorage", "failed to save file");
            return null;
        }
        File outputFile = new File(file, filename);
        // try-with-resources closes the stream on both the success and the failure path before the
        // catch blocks return null.
        try (OutputStream out = new FileOutputStream(outputFile)) {
            out.write(data);
        } catch (FileNotFoundException e) {
            Log.e("ExternalStorage", "failed to save file");
            return null;
        } catch (IOException e) {
            Log.e("ExternalStorage", "failed to save file");
            return null;
        }
        MediaScannerConnection.scanFile(context,
                new String[]{outputFile.toString()},
                null,
                (path, uri) -> {
                    Log.e("ExternalStorage", "Scanned " + path + ":");
                    Log.e("ExternalStorage", "-> uri=" + uri);
                });
        return outputFile.getAbsolutePath();
    }

    /**
     * Creates the folder under the public Pictures directory if it is missing and returns its
     * absolute path, or null if mkdirs fails.
     */
    public static String makeExternalFolder(String directory) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), directory);
        Log.i("ExternalStorage", "filepath: " + file.getAbsolutePath());
        if (!file.exists() && !file.mkdirs()) {
            Log.i("ExternalStorage", "failed to save file");
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * Same as makeExternalFolder, but the base is the public Documents directory.
     */
    public static String makeExternalFolder2(String directory) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), directory);
        Log.i("ExternalStorage", "filepath: " + file.getAbsolutePath());
        if (!file.exists() && !file.mkdirs()) {
            Log.i("ExternalStorage", "failed to save file");
            return null;
        }
        return file.getAbsolutePath();
    }

    public static String createFileName() {

        GregorianCalendar now = new GregorianCalendar();
        now.setTimeZone(TimeZone.getDefault());
        // In Android's DateFormat, "kk" is the hour of the day from 1 to 24. Every name is 15
        // characters: eight date digits, an underscore and six time digits.
        return DateFormat.format("yyyyMMdd_kkmmss", now.getTimeInMillis()).toString();
    }

    public static boolean makeFolderIfNotExists(File folder) {
        // Also returns true when a plain file already has this path, since only existence is
        // tested.
        return folder.exists() || folder.mkdirs();
    }

    /**
     * Deletes only the direct children, so a non-empty subdirectory makes its delete, and
     * therefore the result, false. Because of &=, one failure does not stop the loop from trying
     * the rest. A missing folder is created instead.
     */
    public static boolean makeEmptyFolder(File folder) {
        boolean result;
        if (folder.exists()) {
            Log.e(TAG, "File and folders exist.");
            String[] children = folder.list();
            result = true;
            for (String child : children) {
                result &= new File(folder, child).delete();
            }
        } else {
            Log.e(TAG, "Empty folder.");
            result = folder.mkdirs();
        }

        return result;
    }

    /**
     * Deletes depth-first: files and subtrees first, then the directory itself. Null or a
     * non-directory gives false, and an already missing path gives true. The first failed delete
     * returns false at once and leaves the remaining entries in place.
     */
    public static boolean removeDirectory(File directory) {
        if (directory == null) {
            return false;
        }
        if (!directory.exists()) {
            return true;
        }
        if (!directory.isDirectory()) {
            return false;
        }

        String[] list = directory.list();

        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                File entry = new File(directory, list[i]);

                if (entry.isDirectory()) {
                    if (!removeDirectory(entry)) {
                        return false;
                    }
                } else {
                    if (!entry.delete()) {
                        return false;
                    }
                }
            }
        }

        return directory.delete();
    }

    /**
     * Sends the scan broadcast only for a non-null file that exists; otherwise nothing happens.
     */
    public static void notifyMediaStoreScanner(File file, Context ctx) {
        if (file != null && file.exists())
            ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

}
