/*
 * Static file helpers: naming and creating folders for thumbnails, time-lapse data and public
 * pictures; renaming and deleting files; saving bitmaps as JPEG; recognizing image file names; and
 * streaming downloaded OkHttp bodies to disk. BUFFER and closeQuietly are also used by
 * AsyncTaskController. Most methods signal failure by returning null or false instead of throwing.
 */
package io.almetec.android.home3d.main.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import timber.log.Timber;

public class FileManager {

    private static String TAG = "FileManager";
    private static final String THUMB_FOLDER ="Thumbs";
    private static final String TIMELAPSE_FOLDER ="TimeLapse";

    /**
     * Public and mutable; AsyncTaskController uses it both for its read arrays and for its
     * BufferedInputStream sizes.
     */
    public static int BUFFER = 10 * 1024;

    public static String createFileName() {

        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeZone(TimeZone.getDefault());

        // Builds "thumb_yyyyMMdd_kkmmss.jpg" in the default time zone, where Android's "kk" is the
        // hour 01–24. Two calls within the same second return the same name.
        return "thumb_" + DateFormat.format("yyyyMMdd_kkmmss", cal.getTimeInMillis()).toString() + ".jpg";
    }

    public static String createImageDirectory(){
        // Pictures/AlmeTec/ under public external storage, with a trailing slash. The mkdirs
        // result is ignored, so the path is returned even if creation failed.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()+"/AlmeTec/";

        File _file = new File(path);
        if (!_file.exists()) {
            _file.mkdirs();
        }

        return path;
    }

    /**
     * Ensures the Thumbs folder exists and returns a fresh timestamped path inside it; the file
     * itself is not created.
     */
    public static String getNewThumbPath(Context context) {

        File thumbDir = getFilesThumbDir(context);

        String thumbFile = createFileName();

        File file = new File(thumbDir.getAbsolutePath(),thumbFile);

        return file.getAbsolutePath();
    }

    public static File getFilesThumbDir(Context context){

        // The app-specific external files folder; the Thumbs subfolder is created on first use.
        File appFolder = context.getExternalFilesDir(null);

        File thumbDir = new File(appFolder, THUMB_FOLDER);

        if(!thumbDir.exists()) thumbDir.mkdirs();

        return thumbDir;
    }

    public static File getFilesTimeLapseDir(Context context){

        File appFolder = context.getExternalFilesDir(null);

        File thumbDir = new File(appFolder, TIMELAPSE_FOLDER);

        if(!thumbDir.exists()) thumbDir.mkdirs();

        return thumbDir;
    }

    /**
     * The time-lapse parent folder is created if needed, but the named child folder is not.
     */
    public static File getFilesTimeLapseChildDir(Context context, String folderName){
        File timeLapseDir = getFilesTimeLapseDir(context);
        File childDir = new File(timeLapseDir, folderName);
        return childDir;
    }

    public static String makeExternalFolder(String folderName){

        File appFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);

        if (!appFolder.exists()){
            // Returns null when the folder cannot be created, unlike createImageDirectory.
            if (!appFolder.mkdirs()) return null;
        }

        return appFolder.getAbsolutePath();
    }

    public static File renameFile(String filePath, String newName){
        // A null or empty path returns null, and any exception from the File overload is also
        // turned into null.
        if(TextUtils.isEmpty(filePath)) return null;
        try {
            File file = new File(filePath);
            return renameFile(file, newName);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static File renameFile(File file, String newName){

        if(!file.exists()) return null;
        // The new name is resolved in the same parent folder; null is returned if the source is
        // missing or renameTo fails.
        File newFile = new File(file.getParent(), newName);

        if (file.renameTo(newFile)) {
            return newFile;
        }
        else {
            return null;
        }
    }

    public static boolean removeFile(String filePath){
        File file = new File(filePath);

        return removeFile(file);
    }

    public static boolean removeFile(File file){
        // A file that is already absent counts as removed and returns true.
        if(!file.exists()) return true;

        return file.delete();
    }

    public static boolean saveBitmapToFile(Bitmap bitmap, Uri uri){

        // The Uri's path is used directly as a filesystem path, and any existing file there is
        // deleted first.
        File file = new File(uri.getPath());
        if(file.exists()) file.delete();

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // JPEG at quality 100. The returned value is the compress result, so a write that
            // completes with a failed compression still reports false.
            boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            return compressed;

        } catch (Exception e) {
            e.printStackTrace();

            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Closes a stream that may be null, logging a failure to close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            Timber.e(e);
        }
    }

    public static boolean isImage(File file){
        return isImage(file.getName());
    }

    /**
     * Case-insensitive suffix test with no dot required: "photo.PNG" matches, and so would "xjpg".
     */
    public static boolean isImage(String name){

        if(TextUtils.isEmpty(name)) return false;
        String[] imageExtensions = {"jpg","png","gif","jpeg"};
        boolean imageAhead = false;
        for (String extension : imageExtensions) {
            if (name.toLowerCase().endsWith(extension)) {
                imageAhead = true;
                break;
            }
        }
        return imageAhead;
    }

    public static void dirChecker(String destination, String dir) {
        // destination and dir are concatenated as strings, so the caller supplies any separator. A
        // failed mkdirs is only logged.
        File f = new File(destination + dir);
        if (!f.isDirectory()) {
            boolean result = f.mkdirs();
            if(!result) Timber.w("Failed to create folder " + f.getName());
        }
    }


    public static boolean writeResponseBodyToDisk(ResponseBody body, String outputPath) {
        try {
            File futureStudioIconFile = new File(outputPath);

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                // OkHttp reports -1 when the length is unknown; the value here is used only in the
                // progress log.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(futureStudioIconFile);

                // Reads 4 KB chunks until end of stream, logging the running byte count after each
                // write.
                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    Timber.w("file download: " + fileSizeDownloaded + " of " +fileSize );
                }

                outputStream.flush();

                return true;
            } catch (IOException e) {
                // Read or write failures return false. A failure while closing escapes the finally
                // block to the outer catch, which also returns false, even after the data was
                // fully written.
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

}
