/*
 * A Runnable that writes the first-plane bytes of three Images to three matching Files, in index
 * order. It reports through the listener: onFailed on the first I/O error, which also stops the
 * loop, or onDone with the whole file list once the third file has been written and closed.
 */
package io.almetec.android.sdk.main.util;

import android.media.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

import timber.log.Timber;

public class HdrImageSaver implements Runnable {
    private final List<Image> images;
    private final List<File> files;

    private HdrImageSaverListener onHdrImageSaverListener;

    public interface HdrImageSaverListener{
        void onDone(List<File> fileList);
        void onFailed();
    }

    public HdrImageSaver(List<Image> images, List<File> files, HdrImageSaverListener onHdrImageSaverListener) {
        this.onHdrImageSaverListener = onHdrImageSaverListener;
        this.images = images;
        this.files = files;
    }

    @Override
    public void run() {
        // The count is fixed at three, so both lists must hold at least three entries; element i
        // of images is written to element i of files.
        for (int i=0;i<3;i++) {
            ByteBuffer buffer = images.get(i).getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            FileOutputStream output = null;
            boolean written = false;
            try {
                output = new FileOutputStream(files.get(i));
                output.write(bytes);
                written = true;
            } catch (IOException e) {
                e.printStackTrace();
                onHdrImageSaverListener.onFailed();
                return;
            } finally {
                if (null != output) {
                    try {
                        output.close();
                        // onDone is reached only when index 2 was written and its stream closed
                        // without error, so it fires at most once per run.
                        if (i == 2 && written)
                            onHdrImageSaverListener.onDone(files);
                    } catch (IOException e) {
                        e.printStackTrace();
                        onHdrImageSaverListener.onFailed();
                        return;
                    }
                } else {
                    images.get(i).close();
                    Timber.e("Close image stream");
                }
            }
        }
    }
}
