/*
 * A Runnable that writes an Image's first-plane bytes to a file. It then decodes the same bytes
 * into a Bitmap scaled to a tile size and rotated, and hands that Bitmap to onDone. The tile width
 * comes from a 55° horizontal field of view over a 2048-pixel width, and the height keeps the
 * source aspect ratio. A write failure leads to onFailed instead.
 */
package io.almetec.android.sdk.main.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class ImageSaver implements Runnable {

    private final Image mImage;
    private final int mOrientation;
    private final File mFile;
    private OnImageSaverListener mListener;

    public interface OnImageSaverListener{
        void onDone(Bitmap bitmap);
        void onFailed();
    }

    /**
     * orientation is a rotation in degrees, later passed to Matrix.postRotate.
     */
    public ImageSaver(Image image, File file, OnImageSaverListener listener, int orientation) {
        mImage = image;
        mOrientation = orientation;
        mFile = file;
        this.mListener = listener;
    }

    @Override
    public void run() {
        ByteBuffer buffer = mImage.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        FileOutputStream output = null;
        // Tells the finally block that onFailed was already called, so a later close failure does
        // not report the failure a second time.
        boolean failed = false;
        try {
            output = new FileOutputStream(mFile);
            output.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            failed = true;
            mListener.onFailed();
        } finally {
            if (null != output) {
                try {
                    output.close();
                    if (failed) {
                        mImage.close();
                    } else {
                        // Height and width go into the parameters named imageWidth and
                        // imageHeight. addImage reads neither for the output width, and
                        // imageHeight folds the ratio to at least 1, so swapping them changes
                        // nothing.
                        mListener.onDone(addImage(bytes, mImage.getHeight(), mImage.getWidth(), mOrientation));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    mImage.close();
                    if (!failed) {
                        mListener.onFailed();
                    }
                }
            } else {
                mImage.close();
            }

        }
    }

    // scale and rotate the JPEG data to the tile size derived from the field of view
    public Bitmap addImage(byte[] jpegData, int imageWidth, int imageHeight, int rotation){
        // Create a landscape or portrait Bitmap of correct size from the raw image data
        int outputWidth = imageWidth();
        // Example: the width is (int)(2048×55/360) = (int)312.9 = 312. A 4032×3024 source has
        // aspect 1.333, so the height is round(312×1.333) = 416.
        int outputHeight = imageHeight(imageHeight, imageWidth);
        Bitmap destination = imageToBitmap(jpegData, outputWidth, outputHeight, rotation);
        Bitmap bitmap = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);

        return destination;
    }

    Bitmap imageToBitmap(byte[] jpegData, int outputWidth, int outputHeight, int rotation) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, null);
        return getResizedBitmap(bitmap, outputWidth, outputHeight, rotation);
    }

    /**
     * Swaps the target sides so the longer one matches the source's longer side. For a 4032×3024
     * source, a 312×416 target becomes 416×312, giving a scale of about 0.1032 on both axes.
     * Rotation is applied after scaling, and only to landscape sources. The input bitmap is
     * recycled, so callers must not use it afterward.
     */
    public Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight, int rotation) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > height) {
            if (newHeight > newWidth) {
                int temp = newWidth;
                newWidth = newHeight;
                newHeight = temp;
            }
        } else {
            if (newWidth > newHeight) {
                int temp = newHeight;
                newHeight = newWidth;
                newWidth = temp;
            }
        }

        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);
        if(rotation!=0) {
            if (width > height)
                matrix.postRotate(rotation);
        }
        // RECREATE THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        bitmap.recycle();
        return resizedBitmap;
    }

    /**
     * Pixel width of the full 360°; imageWidth scales it by hFOV.
     */
    int width = 2048;

    int imageWidth(){
        // The cast truncates: 312.9 becomes 312.
        return (int)((width * hFOV) / 360.0f);
    }

    int imageHeight(int width, int height){
        // The ratio is inverted when below 1, so it is always at least 1 and the order of the two
        // arguments does not matter.
        float aspect = (float)height / width;
        if (aspect < 1.0f){
            aspect = 1.0f / aspect;
        }
        return Math.round(imageWidth() * aspect);
    }

    /**
     * Horizontal field of view in degrees, read by imageWidth.
     */
    float hFOV = 55.0f;
}
