/*
 * Drives the native PanoFree stitcher. initialize passes the camera size, lens set, a memory-based
 * panorama height and two mode flags to native init. Shots are then added as camera frames or HDR
 * triples, and stitching is started. addImage and addHdrUrl set the inherited processingImage
 * flag, and addImage also keeps the frame in mImage. addShotCallback later closes that frame,
 * clears the flag and informs the listener.
 */
package io.almetec.android.sdk.str;

import android.content.Context;
import android.graphics.ImageFormat;
import android.media.Image;
import android.util.Size;

import java.nio.ByteBuffer;

import timber.log.Timber;

/**
 * JNI interface to the PanoFree library
 */
public class Stitcher extends BaseStitcher {

    static {
        System.loadLibrary("PanoFree");
    }

    private native int  init(String jsonStr, int camWidth, int camHeight,
                             int lensSet, int panoHeight, boolean calibrationType,
                             boolean graphcutType);
    private native boolean  addShot(int width, int height, ByteBuffer data, int format);
    private native boolean  addShotHdr(ByteBuffer inputPixelsLow, ByteBuffer inputPixelsNormal, ByteBuffer inputPixelsHigh);
    private native boolean  addShotHdrURL(String url1, String url2, String url3);
    private native void stitch(String ImageCSV, int nCamSet, int previewCamWidth, byte[] augImage);
    private native void cancel();
    private native void makeTemplates(float zoom);
    private native void config(boolean calibration, boolean squash, String jsonConfig);

    public void configure( boolean vid, boolean useAly, String conffig ) {
        config( vid, useAly, conffig );
    }


    public int initialize( Context context, String jsonStr, int previewCamWidth, int previewCamHeight,
                           int lensSet, boolean calibrationType, boolean graphcutType ) {
        // Unlike Handheld.initialize, this cancels no capture and copies no watermark.
        return init(jsonStr, previewCamWidth, previewCamHeight, lensSet,
                getHeightForPano(context, lensSet), calibrationType, graphcutType);
    }


    /**
     * Image stitching functionality
     */
    public void startStitching(String imagesJsonStr, int lensSet, int previewCamWidth, byte[] augImage) {
        stitch(imagesJsonStr, lensSet, previewCamWidth, augImage);
    }

    /**
     * Type 0 selects the larger set of sizes. A ratio above 2 gives the widest size, 1 to 2
     * inclusive the middle one, and anything else, including NaN, the smallest. For example, type
     * 0 with ratio 1.5 sets aspectRatio to 2 and falls to the final branch, giving 6800x3400.
     */
    private Size getResolution(int type, float ratio) {
        int aspectRatio;
        if(type == 0) {
            if (ratio > 2) {
                aspectRatio = 0; // 8400x4200
            } else if (ratio >= 1.00 && ratio <= 2) {
                aspectRatio = 2; // 6800x3400
            } else {
                aspectRatio = 1; // 5400x2700
            }
        }
        else {
            if (ratio > 2) {
                aspectRatio = 6; // 7600x3800
            } else if (ratio >= 1.00 && ratio <= 2) {
                aspectRatio = 5; // 6000x3000
            } else {
                aspectRatio = 4; // 4800x2400
            }
        }
        if(type == 0) {
            if(aspectRatio == 0) { // 8400x4200
                return new Size( 8400, 4200 );
            } else if (aspectRatio == 1) { // 5400x2700
                return new Size( 5400, 2700 );
            } else { // 6800x3400
                return new Size( 6800, 3400 );
            }
        } else {
            if(aspectRatio == 6) { // 7600x3800
                return new Size( 7600, 3800 );
            } else if (aspectRatio == 4) { // 4800x2400
                return new Size( 4800, 2400 );
            } else { // 6000x3000
                return new Size( 6000, 3000 );
            }
        }
    }
    public void cancelCapture() {
        cancel();
    }

    public void addImage(Image image) {
        // Any format other than JPEG or YUV_420_888 throws before any state changes.
        if (image.getFormat() != ImageFormat.JPEG && image.getFormat() != ImageFormat.YUV_420_888) {
            throw new IllegalArgumentException("Unsupported image format");
        }
        // The flag is set before the native call, and the frame must stay open until
        // addShotCallback closes it.
        processingImage = true;
        mImage = image;
        Image.Plane[] planes = image.getPlanes();
        // Only plane 0 is passed: for JPEG it holds the whole compressed image, and for
        // YUV_420_888 it holds the luminance (Y) plane.
        addShot(image.getWidth(), image.getHeight(), planes[0].getBuffer(), image.getFormat());
    }
    public void addHdrUrl(String url1, String url2, String url3) {
        processingImage = true;
        addShotHdrURL(url1, url2, url3);
    }

    /**
     * Unlike addHdrUrl, this leaves processingImage unchanged.
     */
    public void addHdrShot(ByteBuffer inputPixelsLow, ByteBuffer inputPixelsNormal, ByteBuffer inputPixelsHigh) {
        addShotHdr(inputPixelsLow, inputPixelsNormal, inputPixelsHigh);
    }

    public void prepareStitch(float zoom) {
        makeTemplates(zoom);
    }

    @Override
    public boolean isProcessingImage() {
        return processingImage;
    }

    /**
     * Lets a caller set or clear the flag without waiting for a callback.
     */
    public void setProcessingImage(boolean processingImage) {
        this.processingImage = processingImage;
    }

    @Override
    public void stitchingCallback(int status, int stitchProgress, String outPath) {
        super.stitchingCallback(status, stitchProgress, outPath);
    }

    @Override
    public void addShotCallback(boolean success) {
        super.addShotCallback(success);
    }

    public void logCallback( String log ) {
        Timber.e( "zzzzzz - " + log );
    }
}
