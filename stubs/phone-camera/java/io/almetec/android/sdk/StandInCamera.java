// Stand-in for the phone's back camera, for the tests only (Robolectric has no camera frames):
// it registers one back camera with Robolectric's camera2 shadows, and its two shadows below answer
// each still capture as the camera would: a JPEG made at run time (one colour per shot) reaches the
// capture's ImageReader, then the capture completes.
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
import android.os.Handler;
import android.util.Range;
import android.view.Surface;
import android.view.TextureView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.imageio.ImageIO;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;

public final class StandInCamera {
    public static final int WIDTH = 640;
    public static final int HEIGHT = 480;
    private static final Queue<byte[]> frames = new ConcurrentLinkedQueue<>();
    private static int shots;

    private StandInCamera() {
    }

    /**
     * A new phone (its event bus not yet made) with this camera, and the permissions to use it and
     * its microphone.
     */
    public static void install() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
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
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        int rgb = colour(n);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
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
}
