// Stand-in for the phone's back camera (a device; Robolectric has no camera frames): it registers
// one back camera with Robolectric's camera2 shadows, and its shadows below answer as the camera
// would: each still capture brings a JPEG made at run time (one colour per shot) to the capture's
// ImageReader, then the capture completes; a MediaRecorder that is stopped leaves in the file the
// app set an MP4 of what it recorded: a video track of JPEG frames (MPEG-4 object type 0x6C) as
// long as the recording, at the app's frame rate and, for a time-lapse, its capture rate.
package io.almetec.android.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Range;
import android.view.Surface;
import android.view.TextureView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.imageio.ImageIO;

import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.boxes.mp4.ESDescriptorBox;
import com.googlecode.mp4parser.boxes.mp4.objectdescriptors.DecoderConfigDescriptor;
import com.googlecode.mp4parser.boxes.mp4.objectdescriptors.ESDescriptor;
import com.googlecode.mp4parser.boxes.mp4.objectdescriptors.SLConfigDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowMediaRecorder;

public final class StandInCamera {
    public static final int WIDTH = 640;
    public static final int HEIGHT = 480;
    private static final Queue<byte[]> frames = new ConcurrentLinkedQueue<>();
    private static int shots;

    private StandInCamera() {
    }

    /** A phone with this camera, and the permissions to use it and its microphone. */
    public static void install() {
        shots = 0;
        frames.clear();
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics s = Shadow.extract(c);
        s.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        s.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        s.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-12, 12));
        StreamConfiguration[] streams = {new StreamConfiguration(0x21, WIDTH, HEIGHT, false),
                new StreamConfiguration(0x22, WIDTH, HEIGHT, false)};
        StreamConfigurationDuration[] durations = {new StreamConfigurationDuration(0x21, WIDTH, HEIGHT, 33_333_333L),
                new StreamConfigurationDuration(0x22, WIDTH, HEIGHT, 33_333_333L)};
        s.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, new StreamConfigurationMap(streams, durations,
                durations, null, null, null, null, null, null, null, null, null, null, null, null, null, null, false));
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", c);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
    }

    /** The preview's texture comes up, as when the screen first draws it. */
    public static void showPreview(Activity activity, int textureId) {
        TextureView view = activity.findViewById(textureId);
        view.setSurfaceTexture(new SurfaceTexture(0));
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(view.getSurfaceTexture(), WIDTH, HEIGHT);
    }

    /** Shots taken since install(). */
    public static int shots() {
        return shots;
    }

    /** The colour of shot n: n steps round the colour circle. */
    public static int colour(int n) {
        return java.awt.Color.HSBtoRGB(n / 12f, 0.8f, 0.9f);
    }

    /** Shot n: a JPEG of its colour. */
    public static byte[] jpeg(int n) {
        return jpeg(colour(n), WIDTH, HEIGHT);
    }

    private static byte[] jpeg(int rgb, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class ShadowSession extends ShadowCameraCaptureSessionImpl {
        @RealObject
        CameraCaptureSessionImpl session;

        /** A capture into an ImageReader is a shot; the preview's own captures bring nothing. */
        @Implementation
        @Override
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            for (Surface target : request.getTargets()) {
                if (target.getClass() == Surface.class) {
                    continue;
                }
                frames.add(jpeg(++shots));
                handler.post(() -> callback.onCaptureCompleted(session, request, null));
                Canvas canvas = target.lockCanvas(null);
                target.unlockCanvasAndPost(canvas);
            }
            return 1;
        }
    }

    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class ShadowShot extends ShadowImageReader.ShadowSurfaceImage {
        private Image.Plane[] planes;

        @Implementation
        protected Image.Plane[] getPlanes() {
            if (planes == null) {
                byte[] jpeg = frames.poll();
                ByteBuffer buffer = ByteBuffer.allocateDirect(jpeg.length).put(jpeg);
                buffer.flip();
                planes = new Image.Plane[]{new Image.Plane() {
                    @Override
                    public int getRowStride() {
                        return 0;
                    }

                    @Override
                    public int getPixelStride() {
                        return 0;
                    }

                    @Override
                    public ByteBuffer getBuffer() {
                        return buffer;
                    }
                }};
            }
            return planes;
        }
    }

    /** The recorder: what it records from start to stop reaches the output file as an MP4. */
    @Implements(MediaRecorder.class)
    public static class ShadowRecorder extends ShadowMediaRecorder {
        private long started;
        private double captureRate;

        @Implementation
        protected void setCaptureRate(double fps) {
            captureRate = fps;
        }

        @Implementation
        @Override
        protected void start() {
            super.start();
            started = System.nanoTime();
        }

        /**
         * A frame every 1/frame rate of the recording (every 1/capture rate for a time-lapse), at
         * least one, each played for 1/frame rate; all show the scene in front of the camera.
         */
        @Implementation
        @Override
        protected void stop() {
            boolean recording = getState() == STATE_RECORDING;
            super.stop();
            if (!recording) {
                return;
            }
            int fps = getVideoFrameRate() > 0 ? getVideoFrameRate() : 30;
            double seconds = (System.nanoTime() - started) / 1e9;
            int frames = (int) Math.max(1, Math.round(seconds * (captureRate > 0 ? captureRate : fps)));
            int width = getVideoWidth() > 0 ? getVideoWidth() : WIDTH, height = getVideoHeight() > 0 ? getVideoHeight() : HEIGHT;
            byte[] frame = jpeg(colour(0), width, height);
            Movie movie = new Movie();
            movie.addTrack(new Frames(frame, frames, fps, width, height));
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A video track of the same JPEG frame, each lasting one tick of a timescale of fps. */
    private static final class Frames extends AbstractTrack {
        private final List<Sample> samples;
        private final long[] durations;
        private final TrackMetaData meta = new TrackMetaData();
        private final SampleDescriptionBox description = new SampleDescriptionBox();

        Frames(byte[] jpeg, int count, int fps, int width, int height) {
            super("camera");
            samples = Collections.nCopies(count, new SampleImpl(ByteBuffer.wrap(jpeg)));
            durations = new long[count];
            Arrays.fill(durations, 1);
            meta.setTimescale(fps);
            meta.setWidth(width);
            meta.setHeight(height);
            VisualSampleEntry entry = new VisualSampleEntry(VisualSampleEntry.TYPE1);
            entry.setDataReferenceIndex(1);
            entry.setWidth(width);
            entry.setHeight(height);
            entry.setFrameCount(1);
            entry.setDepth(24);
            DecoderConfigDescriptor decoder = new DecoderConfigDescriptor();
            decoder.setObjectTypeIndication(0x6C);
            decoder.setStreamType(4);
            decoder.setBufferSizeDB(jpeg.length);
            decoder.setMaxBitRate(8L * jpeg.length * fps);
            decoder.setAvgBitRate(8L * jpeg.length * fps);
            SLConfigDescriptor sl = new SLConfigDescriptor();
            sl.setPredefined(2);
            ESDescriptor es = new ESDescriptor();
            es.setEsId(1);
            es.setDecoderConfigDescriptor(decoder);
            es.setSlConfigDescriptor(sl);
            ESDescriptorBox esds = new ESDescriptorBox();
            esds.setEsDescriptor(es);
            entry.addBox(esds);
            description.addBox(entry);
        }

        @Override
        public SampleDescriptionBox getSampleDescriptionBox() {
            return description;
        }

        @Override
        public long[] getSampleDurations() {
            return durations;
        }

        @Override
        public TrackMetaData getTrackMetaData() {
            return meta;
        }

        @Override
        public String getHandler() {
            return "vide";
        }

        @Override
        public List<Sample> getSamples() {
            return samples;
        }

        @Override
        public void close() {
        }
    }
}
