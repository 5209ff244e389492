package com.samsung.android.sdk.gear360.core.stitching.common;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * EglManager class wraps EGL14.
 * This class encapsulates all the common state regarding egl, including the initialization needed to make EGL.
 */
public class EglManager {
    private final int[] surfaceAttribs = { EGL14.EGL_NONE };
    /**
     * RGBA8888 with 16-bit depth and 8-bit stencil for ES 2.0. Only one matching config is kept,
     * because configs has length 1.
     */
    private final int[] configAttribs = {
            EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_DEPTH_SIZE, 16,
            EGL14.EGL_STENCIL_SIZE, 8,
            0x3142, 1, // EGL_RECORDABLE_ANDROID
            EGL14.EGL_NONE
    };

    private Surface window;
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface surface = EGL14.EGL_NO_SURFACE;
    private final EGLConfig[] configs = new EGLConfig[1];

    /**
     * Construct EglManager with surface that can be used with OpenGL ES 2.0 context
     * @param surface Surface from which to create EGLSurface
     * @param sharedContext EGLContext to use; a new one is created if it is EGL_NO_CONTEXT
     */
    public EglManager(Surface surface, EGLContext sharedContext) {
        if (surface == null) {
            throw new NullPointerException();
        }

        this.window = surface;
        // A supplied context must be compatible with configs[0], or eglMakeCurrent fails.
        this.context = sharedContext;

        // Must run first, because it fills display and configs[0], which the window surface is
        // built from.
        initEgl();
        this.surface = EGL14.eglCreateWindowSurface(display, this.configs[0], this.window, this.surfaceAttribs, 0);
        checkEglError("eglCreateWindowSurface");
        if (this.surface == null) {
            throw new RuntimeException("surface == null");
        }
    }


    /**
     * Construct EglManager that can be used with OpenGL ES 2.0 context
     */
    public EglManager() {
        // A 1x1 pbuffer gives an off-screen surface, so makeCurrent works without a window.
        // The config keeps window support, because VideoEncoder uses this context with a window
        // surface.
        configAttribs[1] = EGL14.EGL_WINDOW_BIT | EGL14.EGL_PBUFFER_BIT;
        initEgl();
        // use Pbuffer EGL
        this.surface = EGL14.eglCreatePbufferSurface(this.display, this.configs[0], new int[]{
                EGL14.EGL_WIDTH, 1,
                EGL14.EGL_HEIGHT, 1,
                EGL14.EGL_NONE
        }, 0);
        checkEglError("eglCreatePbufferSurface");
    }

    private void initEgl() {
        display  = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("EGL14.eglGetDisplay fail...");
        }
        int[] version = new int[2];
        // Major version goes to index 0 and minor to index 1.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            display = null;
            throw new RuntimeException("EGL14.eglInitialize fail...");
        }

        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0, configs.length, numConfigs, 0)
                || numConfigs[0] <= 0) {
            throw new RuntimeException("eglChooseConfig [RGBA888 + recordable] ES2 EGL_config_fail...");
        }

        // Configure context for OpenGL ES 2.0.
        int[] contextAttribs = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
        };
        if (EGL14.EGL_NO_CONTEXT == context) {
            context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        }

        // Also runs for a supplied context, so an error left by eglChooseConfig is reported here.
        checkEglError("eglCreateContext");
        if (context == null) {
            throw new RuntimeException("eglCreateContext == null");
        }
    }

    /**
     * Makes EGL current
     */
    public final void makeCurrent() {
        // On failure, checkEglError throws with the EGL error code.
        if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
            checkEglError("makeCurrent");
        }
    }

    /**
     * swap EGL Buffers
     * @return Has worked correctly
     */
    public final boolean swapBuffers() {
        // Returns false instead of throwing, so callers must check the result.
        return EGL14.eglSwapBuffers(display, surface);
    }

    /**
     * set timestamp
     * @param nsecs timestamp
     */
    @TargetApi(18)
    public final void setPresentationTime(long nsecs) {
        // Needs API 18. The nanosecond timestamp applies to the next swapBuffers frame.
        EGLExt.eglPresentationTimeANDROID(display, surface, nsecs);
        checkEglError("eglPresentationTimeANDROID");
    }

    /**
     * Destroy Egl Surface & Terminate Egl
     */
    public final void release() {
        // The surface is destroyed before the thread is released and the display terminated. The
        // context is never destroyed here.
        if (display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }

        // Sentinels make a second release skip all EGL calls.
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        surface = EGL14.EGL_NO_SURFACE;

        // The constructor's Surface is owned here, so callers must not use it after release.
        if (window != null) {
            window.release();
            window = null;
        }
    }

    // Check EGL errors...
    private static void checkEglError(String msg) {
        // Prints the call-site stack before throwing. For example, error 12301 gives "msg:
        // EGL_ERROR_CODE: 0x300d".
        int error = EGL14.eglGetError();
        if (error != EGL14.EGL_SUCCESS) {
            new Exception("NOT_ERROR_JUST_SEE_CALL_STACK").printStackTrace();
            throw new RuntimeException(msg + ": EGL_ERROR_CODE: 0x" + Integer.toHexString(error));
        }
    }
}
