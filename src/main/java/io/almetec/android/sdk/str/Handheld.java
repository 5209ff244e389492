/*
 * Drives the native HandheldFree stitcher on top of BaseStitcher. initialize cancels any running
 * capture, puts the watermark file in place, chooses a panorama height and calls native init.
 * Shots are then added by URL with azimuth and altitude, and full or half stitching is started.
 * Results reach listeners through the inherited callbacks.
 */
package io.almetec.android.sdk.str;

import android.content.Context;
import android.util.Log;

public class Handheld extends BaseStitcher {
    static {
        System.loadLibrary("HandheldFree");
    }
    private native int  init(String jsonStr, int camWidth, int camHeight, int lensSet, int panoHeight);
    private native boolean  addShotURL(String url, float azimuth, float altitude);
    private native void stitch(String ImageCSV, int nCamSet, int previewCamWidth, byte[] augImage);
    private native void stitchHalf(String ImageCSV, int nCamSet, int previewCamWidth, byte[] augImage);
    private native void cancel();
    private native void config(boolean calibration, boolean squash, String jsonConfig);

    private String CONFIG_FILE_NAME = "stitcher_config.csv";

    public void configure( boolean vid, boolean useAly, String conffig ) {
        Log.e(TAG, "configure()");
        config( vid, useAly, conffig );
    }

    public int initialize( Context context, String jsonStr, int previewCamWidth, int previewCamHeight,
                           int lensSet ) {
        // The native cancel is issued before init is called again.
        cancelCapture();
        Log.e(TAG, "initialize()");

        // The returned path is not used here; only the copy itself matters.
        copyImage(context);

        int panoHeight = getHeightForPano(context, lensSet);
        Log.e(TAG, "jsoncontent: " + jsonStr);
        Log.e(TAG, "PanoHeight: " + String.valueOf(panoHeight) + " CamWidth: " + String.valueOf(previewCamWidth));
        // The native init result is returned unchanged and logged as the shot count.
        int shots = init(jsonStr, previewCamWidth, previewCamHeight, lensSet, panoHeight);
        Log.e(TAG, "shots: " + shots);
        return shots;
    }

    public void addImageUrl( String url, float azt, float halt ) {
        addShotURL( url, azt, halt );
    }


    /**
     * Image stitching functionality
     */
    public void startStitching(String imagesJsonStr, int lensSet, int previewCamWidth, byte[] augImage) {
        Log.e( TAG, "startStitching()" );
        stitch(imagesJsonStr, lensSet, previewCamWidth, augImage);
    }

    public void startHalfStitching(String imagesJsonStr, int lensSet, int previewCamWidth, byte[] augImage) {
        Log.e( TAG, "startHalfStitching()" );
        stitchHalf(imagesJsonStr, lensSet, previewCamWidth, augImage);
    }

    public void cancelCapture() {
        Log.e( TAG, "cancel()" );
        cancel();
    }

    /**
     * These public overrides only delegate to the base class, which widens the callbacks to public
     * access.
     */
    @Override
    public void stitchingCallback(int status, int stitchProgress, String outPath) {
        super.stitchingCallback(status, stitchProgress, outPath);
    }

    /**
     * Native log lines are written at error level under the JNI tag.
     */
    public void logCallback( String log ) {
        Log.e( "JNI", "zzzz----" + log );
    }

    @Override
    public void addShotCallback(boolean success) {
        super.addShotCallback(success);
    }

}
