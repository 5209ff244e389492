/*
 * Wraps the native library "DynamicStitch2D", which is loaded once when the class is initialized,
 * and forwards each public call to a matching native function. The mInitialized flag gates every
 * native call: initialize must run first, release ends the session, and calls made outside that
 * window do nothing. getTextureOES is the one exception in kind: outside the window it returns -1
 * instead of doing nothing.
 */
package com.samsung.android.secvision.stitch360;

public class DynamicStitch2D {

	public static final int VIEW_MODE_PANORAMA = 0;
	public static final int VIEW_MODE_SPHERE = 1;
	public static final int VIEW_MODE_MAGICFLAT = 2;
	public static final int VIEW_MODE_FRONTREAR = 3;
	public static final int VIEW_MODE_BYPASS = 4;
	public static final int VIEW_MODE_MIRRORBALL = 5;
	public static final int VIEW_MODE_SPREAD = 6;
	public static final int VIEW_MODE_LITTLEPLANET = 7;

	public static final int RENDER_MODE_LIVE_PREVIEW = 0;
	public static final int RENDER_MODE_LIVE_PLAY = 1;
	public static final int RENDER_MODE_LIVE_ENCODING = 2;
	public static final int RENDER_MODE_CONVERT_IMAGE = 3;
	public static final int RENDER_MODE_CONVERT_VIDEO = 4;

	private static final String LOG_TAG = "STITCH_SEC";
	/**
	 * Set only by initialize and cleared only by release, so the native side is set up at most
	 * once per session.
	 */
	private boolean mInitialized = false;

	public DynamicStitch2D() {
		mInitialized = false;
	}

	/* Use to load Native lib */
	static {
		// Runs once per class loading; if the library can't be found, the JVM throws
		// UnsatisfiedLinkError here and the class is unusable.
		System.loadLibrary("DynamicStitch2D");
	}

	/**
	 * A second call before release is ignored, so the first calibration arrays stay in effect.
	 */
	public void initialize(int streamType, double[] tMatrix, double[] intrinsic, double[] distortion) {
		if(!mInitialized) {
			nativeInitialize(streamType, tMatrix, intrinsic, distortion);
			mInitialized = true;
		}
	};

	public int getTextureOES() {
		if(mInitialized) {
			return nativeGetTextureOES();
		} else {
			return -1;
		}
	};

	public void release() {
		if(mInitialized) {
			nativeRelease();
			mInitialized = false;
		}
	}

	public void imageStitch(String leftFile, String rightFile, int width,
			int height, boolean needDistortion, boolean needRatation) {
		if(mInitialized) {
			nativeImageStitch(leftFile, rightFile, width, height, needDistortion, needRatation);
		}
	}

	public void processDP2FBO(int width, int height) {
		if(mInitialized) {
			nativeProcessDP2FBO(width, height);
		}
	}

	/**
	 * The nine r values are packed in order into rm and vertical, horizontal, fov into hd; these
	 * arrays are built even when the call is then skipped.
	 */
	public void renderViewMode(int renderMode, int viewMode, int fboNum,
			float r0, float r1, float r2,
			float r3, float r4, float r5, float r6, float r7, float r8,
			float vertical, float horizontal, float fov, boolean reset) {

		float[] rm = { r0, r1, r2, r3, r4, r5, r6, r7, r8 };
		float[] hd = { vertical, horizontal, fov };

		if(mInitialized) {
			nativeRenderViewMode(renderMode, viewMode, fboNum, rm, hd, reset);
		}
	}

	/* Native Functions */
	private native void nativeInitialize(int streamType, double[] tMatrix,
			double[] intrinsic, double[] distortion);

	private native String nativeGetVersion();

	private native int nativeGetTextureOES();

	private native void nativeRelease();

	private native void nativeImageStitch(String leftFile, String rightFile,
			int width, int height, boolean needDistortion, boolean needRatation);

	private native void nativeProcessDP2FBO(int width, int height);

	private native void nativeRenderViewMode(int renderMode, int viewMode,
			int fboId, float[] rm, float[] hd, boolean reset);
}
