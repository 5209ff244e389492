/*
 * Copies each entry of a zip asset under a destination directory and rebuilds its folder layout.
 * An IOException stops the unpack and is only logged, so files written before it stay on disk.
 */
package io.almetec.android.home3d.main.utilities;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import timber.log.Timber;

/**
 * Unpacks a zip that ships in the app's assets.
 */
public class Decompress {

    public static void unzipFromAssets(Context context, String assetName, String destination) {
        File root = new File(destination);
        try (InputStream in = context.getAssets().open(assetName);
             ZipInputStream zip = new ZipInputStream(in)) {
            // One buffer is reused for every entry.
            byte[] buffer = new byte[FileManager.BUFFER];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(root, entry.getName());
                // Directory entries only create folders; no bytes are read for them.
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parents are made here as well, because a zip may list a file before its folder
                // entry, or without one.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int count;
                    // read returns -1 at the end of the current entry, not of the whole zip, so
                    // this loop copies exactly one file.
                    while ((count = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
            }
        } catch (IOException e) {
            Timber.e(e, "unzipFromAssets %s", assetName);
        }
    }
}
