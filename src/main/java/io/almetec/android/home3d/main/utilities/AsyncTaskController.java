/*
 * Runs zip creation and zip extraction on AsyncTask background threads and reports progress and
 * the final result to an AsyncTaskCallback on the main thread. extractZip and compressDirectory
 * store the callback in one shared field before starting a task. Both inner task classes read that
 * field in onProgressUpdate and onPostExecute, so a later call replaces the callback an earlier,
 * still-running task reports to. Buffer size and quiet closing come from FileManager. Progress is
 * published as pairs of floats, giving items done and then the total.
 */
package io.almetec.android.home3d.main.utilities;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import timber.log.Timber;

public class AsyncTaskController {

    String TAG = getClass().getSimpleName();

    int BUFFER = 10 * 1024;

    /**
     * Must be non-null whenever a task publishes progress or finishes; both callbacks dereference
     * it on the main thread.
     */
    AsyncTaskCallback asyncTaskCallback;

    public void setAsyncTaskCallback(AsyncTaskCallback asyncTaskCallback) {
        this.asyncTaskCallback = asyncTaskCallback;
    }

    /**
     * The execute() arguments are ordered as the zip path, then the destination folder, matching
     * what ExtractTask.doInBackground reads.
     */
    public void extractZip(String zipSource, String destination, AsyncTaskCallback asyncTaskCallback){
        this.asyncTaskCallback = asyncTaskCallback;
        new ExtractTask().execute(zipSource, destination);

    }

    /**
     * The arguments are ordered as the source file or folder, then the output zip path, matching
     * CompressTask's params[0] and params[1].
     */
    public void compressDirectory(String sourcePath, String zipPath, AsyncTaskCallback asyncTaskCallback){
        this.asyncTaskCallback = asyncTaskCallback;
        new CompressTask().execute(sourcePath, zipPath);
    }

    class CompressTask extends AsyncTask<String, Float,Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            File sourceFile = new File(params[0]);
            FileOutputStream dest = null;
            ZipOutputStream out = null;
            try {
                dest = new FileOutputStream(params[1]);
                out = new ZipOutputStream(new BufferedOutputStream(dest));
                int count;
                byte data[] = new byte[FileManager.BUFFER];
                // A single file becomes one entry named after its last "/" segment, so
                // "/x/model.obj" is stored as "model.obj".
                if (!sourceFile.isDirectory()) {
                    BufferedInputStream origin;
                    FileInputStream fi = new FileInputStream(params[0]);
                    origin = new BufferedInputStream(fi, FileManager.BUFFER);
                    ZipEntry entry = new ZipEntry(params[0].substring(params[0].lastIndexOf("/") + 1));
                    try {
                        out.putNextEntry(entry);
                        while ((count = origin.read(data, 0,
                                FileManager.BUFFER)) != -1) {
                            out.write(data, 0, count);
                        }
                    } finally {
                        origin.close();
                    }
                } else {
                    // Passing the parent path's length makes relative paths begin with "/" and the
                    // source folder's name. For example, source "/sdcard/proj" has parent
                    // "/sdcard" (length 7), so "/sdcard/proj/a.txt" gives "/proj/a.txt".
                    zipSubFolder(out, sourceFile, sourceFile.getParent().length());
                }
                // Closing writes the zip's central directory; the finally block then covers the
                // paths where an exception skipped this line.
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                FileManager.closeQuietly(out);
                FileManager.closeQuietly(dest);
            }
            return true;
        }

        /**
         * Zips only the direct children of sFolder, each stored under its bare name, and publishes
         * (files done, total) before each one. Returns false if the folder is missing or an
         * IOException occurs; each child is opened as a file.
         */
        public boolean zipFilesIntoZipFile(String sFolder, String zipFilePath) {
            File sourceFolder = new File(sFolder);
            try {
                if (!sourceFolder.exists()) return false;


                FileOutputStream dest = new FileOutputStream(zipFilePath);
                ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
                int count;
                byte data[] = new byte[FileManager.BUFFER];
                // With N children, progress is published as 0/N, 1/N, … (N-1)/N, and never N/N.
                float totalFile = sourceFolder.listFiles().length;
                float totalProgress = 0;
                for (File f : sourceFolder.listFiles()) {
                    publishProgress(totalProgress,totalFile);
                    totalProgress++;
                    String sFilePah = f.getAbsolutePath();
                    BufferedInputStream origin;
                    FileInputStream fi = new FileInputStream(sFilePah);
                    origin = new BufferedInputStream(fi, FileManager.BUFFER);
                    ZipEntry entry = new ZipEntry(sFilePah.substring(sFilePah.lastIndexOf("/") + 1));
                    out.putNextEntry(entry);
                    while ((count = origin.read(data, 0, FileManager.BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                    origin.close();
                }

                out.close();

                return true;

            } catch (IOException e) {
                e.printStackTrace();
            }

            return false;
        }

        /**
         * split drops trailing empty strings, so "a/b/" yields "b" and "/" yields no segments,
         * giving "".
         */
        public String getLastPathComponent(String filePath) {
            String[] segments = filePath.split("/");
            if (segments.length == 0)
                return "";
            String lastPathComponent = segments[segments.length - 1];
            return lastPathComponent;
        }

        /**
         * Handles folders reached from zipSubFolder. The entry name starts after the last "/data"
         * in the relative path: "/proj/data/m.obj" becomes "data/m.obj". If there is no "/data",
         * lastIndexOf gives -1 and index 0 keeps the whole path, such as "/proj/a/m.obj".
         * Subfolders found here go back to zipSubFolder, so the naming rule alternates with depth.
         */
        private void zipSubFolder2(ZipOutputStream out, File folder,
                                          int basePathLength) throws IOException {

            final int BUFFER = 2048;

            File[] fileList = folder.listFiles();
            BufferedInputStream origin = null;
            for (File file : fileList) {
                if (file.isDirectory()) {
                    zipSubFolder(out, file, basePathLength);
                } else {
                    String unmodifiedFilePath = file.getPath();
                    byte data[] = new byte[2048];

                    String relativePath = unmodifiedFilePath
                            .substring(basePathLength);
                    FileInputStream fi = new FileInputStream(unmodifiedFilePath);
                    origin = new BufferedInputStream(fi, BUFFER);

                    ZipEntry entry = new ZipEntry(relativePath.substring(relativePath.lastIndexOf("/data")+1));

                    try {
                        out.putNextEntry(entry);
                        int count;

                        while ((count = origin.read(data, 0, BUFFER)) != -1) {
                            out.write(data, 0, count);
                        }
                    } finally {
                        origin.close();
                    }
                }
            }
        }

        /**
         * Handles the top-level source folder. Files are stored under the text after their last
         * "/" with no folder prefix, and each subfolder is passed to zipSubFolder2 with the same
         * base length.
         */
        private void zipSubFolder(ZipOutputStream out, File folder,
                                  int basePathLength) throws IOException {

            final int BUFFER = 2048;

            File[] fileList = folder.listFiles();
            BufferedInputStream origin = null;
            for (File file : fileList) {
                if (file.isDirectory()) {
                    zipSubFolder2(out, file, basePathLength);
                } else {
                    String unmodifiedFilePath = file.getPath();
                    byte data[] = new byte[2048];

                    String relativePath = unmodifiedFilePath
                            .substring(basePathLength);
                    FileInputStream fi = new FileInputStream(unmodifiedFilePath);
                    origin = new BufferedInputStream(fi, BUFFER);

                    ZipEntry entry = new ZipEntry(relativePath.substring(relativePath.lastIndexOf("/")+1));
                    try {
                        out.putNextEntry(entry);
                        int count;

                        while ((count = origin.read(data, 0, BUFFER)) != -1) {
                            out.write(data, 0, count);
                        }
                    } finally {
                        origin.close();
                    }
                }
            }
        }

        /**
         * Runs on the main thread and hands the background result to whatever callback the shared
         * field holds at that moment.
         */
        @Override
        protected void onPostExecute(Boolean unused) {
            super.onPostExecute(unused);
            asyncTaskCallback.onFinish(unused);
        }


        /**
         * progress[0] is items done and progress[1] is the total. In this task only
         * zipFilesIntoZipFile publishes; doInBackground itself publishes nothing.
         */
        @Override
        protected void onProgressUpdate(Float... progress) {
            super.onProgressUpdate(progress);

            asyncTaskCallback.onProgress(progress[0],progress[1]);

        }

    }

    class ExtractTask extends AsyncTask<String, Float,Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            String zipSource = params[0];
            String destination = params[1];
            try {
                int size = 0;
                // The archive is opened as a ZipFile only to count its entries for the progress
                // total, and is closed before streaming it.
                ZipFile z = new ZipFile(zipSource);
                size = z.size();
                z.close();
                FileInputStream fin = new FileInputStream(zipSource);

                FileManager.dirChecker(destination, "");

                byte[] buffer = new byte[FileManager.BUFFER];

                ZipInputStream zin = null;
                FileOutputStream fout = null;
                try {
                    zin = new ZipInputStream(fin);
                    ZipEntry ze = null;
                    int loop = 0;
                    while ((ze = zin.getNextEntry()) != null) {
                        loop++;

                        // Every entry is counted, including skipped ones, so a 40-entry archive
                        // reports 1/40 up to 40/40.
                        publishProgress((float) loop, (float) size);

                        // Any entry whose name contains "MACOS" in any letter case, such as
                        // "__MACOSX/a.png", is skipped.
                        if (ze.getName().toUpperCase().contains("MACOS")) continue;

                        if (ze.isDirectory()) {
                            // dirChecker joins the two strings with no separator, so the
                            // destination as passed must end with one for the folder to land
                            // inside it.
                            FileManager.dirChecker(destination, ze.getName());
                        } else {

                            File f = new File(destination, ze.getName());
                            // skip entries that would be written outside the destination folder
                            if (!f.getCanonicalPath().startsWith(new File(destination).getCanonicalPath() + File.separator))
                                continue;
                            // Existing files are kept. Their data is left unread, and getNextEntry
                            // moves past it.
                            if (!f.exists()) {
                                // Creates parent folders for files whose directory entries came
                                // later, were skipped, or were absent.
                                f.getParentFile().mkdirs();
                                fout = new FileOutputStream(f.getAbsolutePath());
                                int length;
                                while ((length = zin.read(buffer)) != -1) {
                                    fout.write(buffer, 0, length);
                                }
                                // fout is reassigned for each file, so the finally block can close
                                // only the stream that was open when an exception occurred.
                                zin.closeEntry();
                                fout.close();
                            }
                        }
                    }

                    zin.close();
                    return true;
                } catch (Exception e) {
                    Timber.e(e, "unzip");
                    return false;
                } finally {
                    FileManager.closeQuietly(fout);
                    FileManager.closeQuietly(zin);
                    FileManager.closeQuietly(fin);
                }

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

        }

        @Override
        protected void onProgressUpdate(Float... progress) {
            super.onProgressUpdate(progress);

            asyncTaskCallback.onProgress(progress[0],progress[1]);

        }

        @Override
        protected void onPostExecute(Boolean unused) {
            super.onPostExecute(unused);
            asyncTaskCallback.onFinish(unused);
        }

    }

    /**
     * onFinish is called once per task with its result; onProgress receives the current count and
     * the total.
     */
    public interface AsyncTaskCallback{
        void onFinish(boolean success);
        void onProgress(float progress, float max);
    }

}
