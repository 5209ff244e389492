/*
 * Both start methods build a fresh Pipeline, then give FrameExtractor a listener that drives it.
 * The pipeline opens in onStarted, once the stream's video format is known, is fed in onFrameVideo
 * and is closed in onStopped. The first exception sets a per-start failed flag and calls stop(),
 * so later frames are ignored while the shutdown runs. In encoder mode, audio and motion frames
 * are passed on only once the encoder has reported its output format, so the listener always gets
 * onStarted before any frame.
 */
package com.samsung.android.sdk.gear360.core.stitching.common;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.samsung.android.sdk.gear360.util.Debug;

import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;

/**
 * Shows a camera stream or a video file stitched. FrameExtractor supplies the compressed frames,
 * a MediaCodec decoder renders them into the StitchEngine's texture, and the engine draws the
 * stitched picture either onto the caller's Surface or into an encoder whose output is handed on
 * as a new stream. Decoding and drawing run on FrameExtractor's video thread.
 */
public class FrameStitch extends FrameExtractor {
    private static final String TAG = FrameStitch.class.getSimpleName();
    /**
     * At 100,000 µs, decode waits at most 100 ms for a free decoder input buffer; if none frees,
     * that frame is not queued.
     */
    private static final long INPUT_TIMEOUT_US = 100000;
    /** Codec number of HEVC, as the camera's stream header numbers codecs. */
    private static final int VIDEO_CODEC_HEVC = 1;
    /**
     * Asks EGL for a config that can render into a MediaCodec input surface, so the same setup
     * serves both the Surface and the encoder.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    /**
     * Progress of a stitched playback on a Surface.
     */
    public interface StitchListener {
        /**
         * @param totalTime length of the video in milliseconds, 0 for a live stream
         */
        void onStarted(long totalTime);

        /** The stream ended or was stopped. */
        void onFinished();

        void onFailed(Exception e);
    }

    /**
     * Written by start and by onStopped, and read through isWorking from any thread, hence
     * volatile.
     */
    private volatile boolean working;
    /**
     * These three settings are read only when a start builds its Pipeline, so a change affects the
     * next stream, not the one running.
     */
    private boolean dualLensMode = true;
    private boolean fishEyeMode;
    private boolean removeShutterFrame;

    /**
     * @param dualLensMode true to stitch both lenses, false to show the front lens only
     */
    public final void setDualLensMode(boolean dualLensMode) {
        this.dualLensMode = dualLensMode;
    }

    /**
     * @param fishEyeMode true to show the lens images as captured instead of stitched
     */
    public final void setFishEyeMode(boolean fishEyeMode) {
        this.fishEyeMode = fishEyeMode;
    }

    /**
     * @param removeShutterFrame true to leave out the first frame, which shows the shutter
     */
    public final void setRemoveShutterFrame(boolean removeShutterFrame) {
        this.removeShutterFrame = removeShutterFrame;
    }

    /**
     * @return true from a start until the stream has stopped
     */
    public final boolean isWorking() {
        return working;
    }

    /**
     * Shows the stream at url stitched on a Surface.
     *
     * @param useSocket true for the camera's live socket stream, false for a file or HTTP URL
     * @param format    the main lens, "Front" or "Rear"; "Rear" turns the picture round
     */
    public final void start(URL url, boolean useSocket, final Surface surface, String format,
            final StitchListener listener) {
        // Rotation is 180 only for "Rear" in any letter case; a null or other format gives 0.
        final Pipeline pipeline = new Pipeline(viewMode(), "Rear".equalsIgnoreCase(format) ? 180 : 0,
                removeShutterFrame);
        // Cleared only in onStopped, after the pipeline has been closed.
        working = true;
        start(url, useSocket, new FrameListener() {
            // Set once by fail; it stops frame feeding and keeps onFinished from following
            // onFailed.
            private boolean failed;

            @Override
            public void onStarted(MediaFormat videoFormat, MediaFormat audioFormat, long duration) {
                try {
                    // Opening waits for onStarted because the decoder needs the stream's video
                    // format.
                    pipeline.openOnSurface(surface, videoFormat);
                } catch (Exception e) {
                    fail(e);
                    // Returning here keeps onStarted from being reported for a stream that has
                    // already failed.
                    return;
                }
                if (listener != null) {
                    // The duration is divided into milliseconds: 5,000,000 gives 5000, and any
                    // value of 0 or below gives 0.
                    listener.onStarted(duration > 0 ? duration / 1000 : 0);
                }
            }

            @Override
            public void onFrameVideo(long microsecond, boolean isConfig, boolean isKeyFrame, byte[] data) {
                // Frames that arrive after a failure are dropped while the stop takes effect.
                if (!failed) {
                    try {
                        pipeline.decode(microsecond, isConfig, data);
                    } catch (Exception e) {
                        fail(e);
                    }
                }
            }

            @Override
            public void onFrameAudio(long microsecond, byte[] data) {
                // A Surface shows pictures only.
            }

            @Override
            public void onFrameMotion(long microsecond, MotionInfo motionInfo) {
                // The view does not follow the camera's motion.
            }

            @Override
            public void onStopped() {
                // Closing before clearing working means a false isWorking implies that the codecs
                // and EGL have been released.
                pipeline.close();
                working = false;
                // After a failure, the listener has already had onFailed, so it is not also told
                // onFinished.
                if (!failed && listener != null) {
                    listener.onFinished();
                }
            }

            private void fail(Exception e) {
                Debug.error(TAG, "Stitching failed: " + e, e);
                // Failed is set before stop() so that the onStopped which follows sees it.
                failed = true;
                stop();
                if (listener != null) {
                    listener.onFailed(e);
                }
            }
        });
    }

    /**
     * Stitches the stream at url into a new stream, handed to listener with the audio and motion
     * of the original. onStarted brings the new stream's format, once the encoder has it.
     *
     * @param videoType codec of the new stream, numbered as in the camera's stream header (1 HEVC;
     *                  any other value gives H.264)
     * @param width     width of the new stream
     * @param height    height of the new stream
     * @param version   version of the camera, for the log
     */
    public final void start(final int videoType, final int width, final int height, URL url,
            boolean useSocket, String version, final FrameListener listener) {
        Debug.debug(TAG, "Stitching the stream of camera version " + version);
        // Encoded output never rotates or skips the shutter frame, whatever the settings; only the
        // view mode follows them.
        final Pipeline pipeline = new Pipeline(viewMode(), 0, false);
        working = true;
        start(url, useSocket, new FrameListener() {
            private boolean failed;

            @Override
            public void onStarted(MediaFormat videoFormat, MediaFormat audioFormat, long duration) {
                try {
                    // Only videoType 1 selects HEVC; for example, 0 or 2 both give H.264.
                    pipeline.openOnEncoder(videoType == VIDEO_CODEC_HEVC ? MediaFormat.MIMETYPE_VIDEO_HEVC
                            : MediaFormat.MIMETYPE_VIDEO_AVC, width, height, videoFormat, audioFormat,
                            duration, listener);
                } catch (Exception e) {
                    // No failure callback exists in this mode; the listener learns of the failure
                    // only through onStopped, possibly without ever having had onStarted.
                    fail(e);
                }
            }

            @Override
            public void onFrameVideo(long microsecond, boolean isConfig, boolean isKeyFrame, byte[] data) {
                if (!failed) {
                    try {
                        pipeline.decode(microsecond, isConfig, data);
                    } catch (Exception e) {
                        fail(e);
                    }
                }
            }

            @Override
            public void onFrameAudio(long microsecond, byte[] data) {
                // Audio that arrives before the encoder's output format is known is dropped, so
                // the new stream starts with its video.
                if (listener != null && pipeline.isOutputStarted()) {
                    listener.onFrameAudio(microsecond, data);
                }
            }

            @Override
            public void onFrameMotion(long microsecond, MotionInfo motionInfo) {
                if (listener != null && pipeline.isOutputStarted()) {
                    listener.onFrameMotion(microsecond, motionInfo);
                }
            }

            @Override
            public void onStopped() {
                pipeline.close();
                working = false;
                // Called after both a normal end and a failure.
                if (listener != null) {
                    listener.onStopped();
                }
            }

            private void fail(Exception e) {
                Debug.error(TAG, "Stitching failed: " + e, e);
                failed = true;
                stop();
            }
        });
    }

    /**
     * Fish-eye takes precedence over dual-lens: fishEye true with dualLens false still gives
     * VIEW_FISH_EYE.
     */
    private int viewMode() {
        if (fishEyeMode) {
            return StitchEngine.VIEW_FISH_EYE;
        }
        return dualLensMode ? StitchEngine.VIEW_STITCHED : StitchEngine.VIEW_SINGLE_LENS;
    }

    /**
     * Decoder, stitch engine and EGL output of one started stream; used on one thread only.
     */
    private static final class Pipeline implements SurfaceTexture.OnFrameAvailableListener {
        private final int viewMode;
        private final int rotation;
        /**
         * True until the first decoded buffer is released; that buffer is then dropped instead of
         * drawn.
         */
        private boolean skipFrame;
        private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        /**
         * The EGL handles start as the NO_ values so close can tell whether openEgl ran.
         */
        private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
        private EGLContext context = EGL14.EGL_NO_CONTEXT;
        private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
        private StitchEngine engine;
        private SurfaceTexture texture;
        private Surface decoderSurface;
        private MediaCodec decoder;
        /**
         * Width and height give both the engine's view size and the drawing size: the Surface's
         * size, or the encoder's output size.
         */
        private int width;
        private int height;

        private MediaCodec encoder;
        private Surface encoderSurface;
        private FrameListener output;
        private MediaFormat audioFormat;
        private long duration;
        /**
         * Set while draining the encoder and read by the audio and motion callbacks through
         * isOutputStarted.
         */
        private volatile boolean outputStarted;

        Pipeline(int viewMode, int rotation, boolean skipFirstFrame) {
            this.viewMode = viewMode;
            this.rotation = rotation;
            this.skipFrame = skipFirstFrame;
        }

        boolean isOutputStarted() {
            return outputStarted;
        }

        void openOnSurface(Surface surface, MediaFormat videoFormat) throws IOException {
            // EGL opens first because the width and height queried here size the engine in
            // openDecoder.
            openEgl(surface);
            int[] value = new int[1];
            // The picture follows the Surface's own size; a 1080x1920 Surface, for example, gives
            // a 1080x1920 view.
            EGL14.eglQuerySurface(display, eglSurface, EGL14.EGL_WIDTH, value, 0);
            width = value[0];
            EGL14.eglQuerySurface(display, eglSurface, EGL14.EGL_HEIGHT, value, 0);
            height = value[0];
            openDecoder(videoFormat);
        }

        void openOnEncoder(String mime, int outputWidth, int outputHeight, MediaFormat videoFormat,
                MediaFormat audioFormat, long duration, FrameListener output) throws IOException {
            this.output = output;
            this.audioFormat = audioFormat;
            this.duration = duration;
            width = outputWidth;
            height = outputHeight;
            MediaFormat format = MediaFormat.createVideoFormat(mime, outputWidth, outputHeight);
            // A surface color format makes the encoder take its frames from the input surface that
            // EGL draws on.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            // The source's bit rate is kept when it is positive; otherwise it is width*height*4,
            // so 1920x960 gives 7,372,800.
            format.setInteger(MediaFormat.KEY_BIT_RATE, positive(videoFormat, MediaFormat.KEY_BIT_RATE,
                    outputWidth * outputHeight * 4));
            // The frame rate falls back to 30; I-frames come every second.
            format.setInteger(MediaFormat.KEY_FRAME_RATE, positive(videoFormat, MediaFormat.KEY_FRAME_RATE, 30));
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            encoder = MediaCodec.createEncoderByType(mime);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // MediaCodec needs createInputSurface between configure and start.
            encoderSurface = encoder.createInputSurface();
            encoder.start();
            openEgl(encoderSurface);
            openDecoder(videoFormat);
        }

        /**
         * Returns the fallback for a null format, a missing key, or a value of 0 or below.
         */
        private static int positive(MediaFormat format, String key, int fallback) {
            if (format != null && format.containsKey(key) && format.getInteger(key) > 0) {
                return format.getInteger(key);
            }
            return fallback;
        }

        private void openEgl(Surface surface) {
            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            // eglInitialize writes the EGL major version into version[0] and the minor into
            // version[1].
            if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
                throw new IllegalStateException("EGL is not available");
            }
            int[] attributes = {
                    EGL14.EGL_RED_SIZE, 8,
                    EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL_RECORDABLE_ANDROID, 1,
                    EGL14.EGL_NONE
            };
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // Only the first matching config is taken; no match, or a failed call, throws.
            if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
                throw new IllegalStateException("No EGL config");
            }
            context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface, new int[]{EGL14.EGL_NONE}, 0);
            // A failure in the context, the surface or makeCurrent throws with the EGL error in
            // hex; on success, the context stays current on this thread for drawing.
            if (context == EGL14.EGL_NO_CONTEXT || eglSurface == EGL14.EGL_NO_SURFACE
                    || !EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context)) {
                throw new IllegalStateException("EGL error 0x" + Integer.toHexString(EGL14.eglGetError()));
            }
        }

        private void openDecoder(MediaFormat videoFormat) throws IOException {
            if (videoFormat == null) {
                // A stream with no video track fails here, and the caller turns this into fail().
                throw new IOException("The stream has no video");
            }
            engine = new StitchEngine();
            engine.init(4, null, null, null);
            engine.setViewSize(width, height);
            // The decoder renders into the engine's texture through this SurfaceTexture and the
            // Surface wrapping it.
            texture = new SurfaceTexture(engine.getTextureId());
            // Frame-available callbacks are posted to the looper of the thread that opens the
            // pipeline.
            texture.setOnFrameAvailableListener(this, new Handler(Looper.myLooper()));
            decoderSurface = new Surface(texture);
            decoder = MediaCodec.createDecoderByType(videoFormat.getString(MediaFormat.KEY_MIME));
            // With an output surface configured, decoded frames are rendered to the texture rather
            // than returned as bytes.
            decoder.configure(videoFormat, decoderSurface, null, 0);
            decoder.start();
        }

        /**
         * Feeds one compressed frame and renders every frame the decoder has ready; each rendered
         * frame is then drawn by onFrameAvailable.
         */
        void decode(long timeUs, boolean isConfig, byte[] data) {
            // A decode call made before opening or after close does nothing.
            if (decoder == null) {
                return;
            }
            int index = decoder.dequeueInputBuffer(INPUT_TIMEOUT_US);
            if (index >= 0) {
                ByteBuffer input = decoder.getInputBuffer(index);
                input.clear();
                input.put(data);
                // Config data, such as codec parameter sets, is flagged as CODEC_CONFIG so the
                // decoder takes it as setup, not as a picture.
                decoder.queueInputBuffer(index, 0, data.length, timeUs,
                        isConfig ? MediaCodec.BUFFER_FLAG_CODEC_CONFIG : 0);
            }
            int out;
            // Drains without waiting until TRY_AGAIN_LATER; negative status codes, such as a
            // format change, are passed over and the loop goes on.
            while ((out = decoder.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (out >= 0) {
                    // Each buffer released with render true later triggers onFrameAvailable; only
                    // the first is dropped when skipFrame is set.
                    decoder.releaseOutputBuffer(out, !skipFrame);
                    skipFrame = false;
                }
            }
        }

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            // Callbacks that arrive after close find engine null and are ignored.
            if (engine == null) {
                return;
            }
            try {
                // Latches the newest decoded frame into the engine's texture before drawing.
                texture.updateTexImage();
                engine.drawFrame(width, height, viewMode, 0f, 0f, 0f, 1f, 0f, rotation, 0f, 0f, false);
                if (encoder != null) {
                    // Stamps the encoder frame with the source frame's time in nanoseconds; this
                    // must happen before the swap submits the frame.
                    EGLExt.eglPresentationTimeANDROID(display, eglSurface, texture.getTimestamp());
                }
                EGL14.eglSwapBuffers(display, eglSurface);
                if (encoder != null) {
                    // Draining after each drawn frame collects whatever encoded output is ready at
                    // that point.
                    drainEncoder();
                }
            } catch (RuntimeException e) {
                // A failed frame is logged and skipped, and the stream carries on.
                Debug.error(TAG, "Drawing failed: " + e, e);
            }
        }

        private void drainEncoder() {
            int index;
            while ((index = encoder.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // Only the first format change starts the output; onStarted carries the
                    // encoder's format with the source's audio format and duration.
                    if (!outputStarted) {
                        outputStarted = true;
                        if (output != null) {
                            output.onStarted(encoder.getOutputFormat(), audioFormat, duration);
                        }
                    }
                } else if (index >= 0) {
                    ByteBuffer buffer = encoder.getOutputBuffer(index);
                    // The bytes are copied out from info.offset because the buffer is handed back
                    // to the encoder below.
                    byte[] frame = new byte[info.size];
                    buffer.position(info.offset);
                    buffer.get(frame);
                    // Empty buffers, such as an end-of-stream marker, are not passed on.
                    if (output != null && info.size > 0) {
                        output.onFrameVideo(info.presentationTimeUs,
                                (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0,
                                (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0, frame);
                    }
                    // Released without rendering: the encoder has no output surface.
                    encoder.releaseOutputBuffer(index, false);
                }
            }
        }

        /**
         * Each codec is released in its own try, so one failure does not stop the rest of the
         * teardown; codecs go first, the encoder's input surface last, after EGL no longer draws
         * on it.
         */
        void close() {
            try {
                if (decoder != null) {
                    decoder.stop();
                    decoder.release();
                }
            } catch (RuntimeException e) {
                Debug.error(TAG, "Codec release failed: " + e, e);
            }
            try {
                if (encoder != null) {
                    encoder.stop();
                    encoder.release();
                }
            } catch (RuntimeException e) {
                Debug.error(TAG, "Codec release failed: " + e, e);
            }
            // Both codecs are nulled even if release threw, so decode and a repeated close skip
            // them.
            decoder = null;
            encoder = null;
            if (texture != null) {
                // Removing the listener stops further onFrameAvailable calls before the texture is
                // released.
                texture.setOnFrameAvailableListener(null);
                texture.release();
                texture = null;
            }
            if (decoderSurface != null) {
                decoderSurface.release();
                decoderSurface = null;
            }
            if (engine != null) {
                engine.release();
                engine = null;
            }
            if (display != EGL14.EGL_NO_DISPLAY) {
                // The context is unbound before the surface and context are destroyed.
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                EGL14.eglDestroySurface(display, eglSurface);
                EGL14.eglDestroyContext(display, context);
                EGL14.eglReleaseThread();
                // Resetting the display makes a second close skip the EGL teardown.
                display = EGL14.EGL_NO_DISPLAY;
            }
            if (encoderSurface != null) {
                encoderSurface.release();
                encoderSurface = null;
            }
        }
    }
}
