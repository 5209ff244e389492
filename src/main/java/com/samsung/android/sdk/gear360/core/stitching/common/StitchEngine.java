package com.samsung.android.sdk.gear360.core.stitching.common;

/**
 * The native 360 stitcher (library meta360_jni). It owns an external OES texture into which the
 * decoded dual-fisheye frames are rendered (through a SurfaceTexture), and draws them, stitched,
 * into the EGL surface current on the calling thread. All calls but the constructor must run on
 * the thread whose EGL context was current at init.
 */
public class StitchEngine {

    /** View mode: both lenses stitched into one equirectangular 360 image. */
    public static final int VIEW_STITCHED = 0;
    /** View mode: the lens images as captured, side by side. */
    public static final int VIEW_FISH_EYE = 1;
    /** View mode: the front lens image only, unwarped. */
    public static final int VIEW_SINGLE_LENS = 2;

    static {
        System.loadLibrary("meta360_jni");
    }

    /**
     * Prepares the engine in the current EGL context.
     *
     * @param mode     3 to stitch still images (stitchImage), 4 to stitch video frames (drawFrame)
     * @param opax     lens calibration (version 2 layout, as SettingInformation reads it), or null
     *                 for the defaults
     * @param lscFront lens shading coefficients of the front lens (35 values), or null
     * @param lscRear  lens shading coefficients of the rear lens (35 values), or null
     */
    public native void init(int mode, double[] opax, double[] lscFront, double[] lscRear);

    /**
     * @return the GL_TEXTURE_EXTERNAL_OES texture the input frames are to be rendered into
     */
    public native int getTextureId();

    /**
     * Sets the viewport size of the following drawFrame calls.
     */
    public native void setViewSize(int width, int height);

    /**
     * Draws the texture's current frame into the current EGL surface.
     *
     * @param width    output width
     * @param height   output height
     * @param viewMode VIEW_STITCHED, VIEW_FISH_EYE or VIEW_SINGLE_LENS
     * @param yaw      view yaw in degrees
     * @param pitch    view pitch in degrees
     * @param roll     view roll in degrees
     * @param scale    zoom factor, 1 for none
     * @param fov      field of view in degrees, 0 for the full image
     * @param rotation rotation of the result in degrees (180 puts the rear lens in front)
     * @param offsetX  horizontal shift of the result, as a fraction of its width
     * @param offsetY  vertical shift of the result, as a fraction of its height
     * @param flip     true to mirror the result horizontally
     */
    public native void drawFrame(int width, int height, int viewMode, float yaw, float pitch, float roll,
            float scale, float fov, int rotation, float offsetX, float offsetY, boolean flip);

    /**
     * Stitches a dual-fisheye JPEG file into an equirectangular JPEG file.
     *
     * @param top     true when the camera was held upright
     * @param isFront true when the front lens is the main one
     */
    public native void stitchImage(String inputPath, String outputPath, int width, int height,
            boolean top, boolean isFront);

    /**
     * Frees the texture and the engine's GL objects.
     */
    public native void release();
}
