package io.almetec.android.sdk.camera.ucamera;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaActionSound;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.ContextCompat;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.samsung.android.sdk.camera.SCameraDevice;

import io.almetec.android.sdk.R;
import io.almetec.android.sdk.camera.ucamera.view.AutoFitTextureView;
import io.almetec.android.sdk.str.LenSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * The phone's back camera, driven through camera2, for the SDK's capture screens: preview on an
 * AutoFitTextureView, a series of JPEG shots (or three-exposure HDR bursts), manual focus and
 * exposure, and video recording. Everything is reported to the screen's UCameraEventListener.
 *
 * Life cycle: prepareCamera() picks the camera and reports onInit, onLensChanged and onReady; the
 * screen then calls connectCamera() (or connectCamera2() with its activation answer), which opens
 * the camera and reports onOpened and onPreview. startTakingPhotos() reports onPrepared, after
 * which each takePicture() reports onTakePicture when the shot is exposed and onImageReady (or
 * onHdrShotsReady) when its JPEG arrives; the shot that reaches getMaxNumberOfPhotos() ends the
 * series with onStopTakePicture. onPause() and stopCamera() close the camera.
 */
public class UCamera {

    /**
     * The screen's answer whether this device may use the camera for its capture. UCamera opens
     * no camera for a screen that answers false.
     */
    public interface ICheckActivation {
        boolean isActivated();
    }

    public enum CAMERA_STATE {CLOSED, OPENING, PREVIEW, RECORDING, CLOSING}

    /**
     * Longest side of the preview and video streams.
     */
    private static final int MAX_STREAM_WIDTH = 1920;
    private static final int MAX_STREAM_HEIGHT = 1080;
    /**
     * Exposure-time factors of an HDR burst, in the order low, normal, high.
     */
    private static final double[] HDR_EXPOSURE_FACTORS = {0.25, 1.0, 4.0};

    /**
     * Held while a camera is being opened or closed; CameraStateCallback releases it once the
     * open has succeeded or failed.
     */
    final Semaphore mCameraOpenCloseLock = new Semaphore(1);
    final UCameraEventListener listener;
    final Context mContext;
    /**
     * The camera's message dialog: errors are shown in it, and a successful open closes it.
     */
    final AlertDialog mSettingDialog;
    /**
     * The Samsung Camera SDK's handle of the open camera. This class drives the camera through
     * camera2 (cameraDevice), so the handle CameraStateCallback stores here stays null.
     */
    SCameraDevice mSCameraDevice;
    /**
     * Reader of uncompressed frames. Shots are delivered as JPEG (mJpegReader), so it is not
     * created and stays null.
     */
    ImageReader mRawReader;
    ImageReader mJpegReader;
    Size mPreviewSize;

    private final Activity activity;
    private final AutoFitTextureView textureView;
    private final CameraStateCallback stateCallback = new CameraStateCallback(this);
    private CameraManager cameraManager;
    private CameraCharacteristics characteristics;
    private String mainCameraId;
    private String wideCameraId;
    private int lensMode;
    private CameraDevice cameraDevice;
    private CameraCaptureSession session;
    private CaptureRequest.Builder previewBuilder;
    private Surface previewSurface;
    private HandlerThread cameraThread;
    private Handler cameraHandler;
    private HandlerThread imageThread;
    private Handler imageHandler;
    private volatile CAMERA_STATE state = CAMERA_STATE.CLOSED;
    private ICheckActivation checkActivation;
    private volatile boolean opened;
    private boolean pendingOpen;
    private boolean finishOnDialogDismiss;

    private boolean soundEnabled = true;
    private final MediaActionSound sound = new MediaActionSound();

    private Size mPictureSize;
    private Size videoSize;
    private boolean hdrMode;
    private volatile boolean capturing;
    private int maxNumberOfPhotos;
    private int numberOfTakenImages;
    private int numberOfReadyImages;
    /**
     * JPEG images asked of the reader and not yet arrived, and how many of them belong to an
     * ended series and are dropped on arrival.
     */
    private int pendingImages;
    private int staleImages;
    private final List<Image> hdrImages = new ArrayList<>();
    private Long lastExposureTime;
    private Integer lastSensitivity;

    private boolean afMode = true;
    private boolean aeMode = true;
    private boolean a3Locked;
    private float focusDistance = -1;
    private int exposureValue;

    private MediaRecorder mediaRecorder;
    private String videoPath;
    private double captureRate;

    public UCamera(Activity activity, AutoFitTextureView textureView, UCameraEventListener listener) {
        this.activity = activity;
        this.mContext = activity;
        this.textureView = textureView;
        this.listener = listener;
        mSettingDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage("")
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    if (finishOnDialogDismiss) {
                        activity.finish();
                    }
                })
                .create();
        sound.load(MediaActionSound.SHUTTER_CLICK);
    }

    Activity getActivity() {
        return activity;
    }

    CAMERA_STATE getState() {
        return state;
    }

    /**
     * Shows the message in the camera's dialog on the UI thread; with finishActivity its OK
     * button closes the screen.
     */
    void showAlertDialog(String message, boolean finishActivity) {
        activity.runOnUiThread(() -> {
            if (activity.isFinishing()) {
                return;
            }
            finishOnDialogDismiss = finishActivity;
            mSettingDialog.setMessage(message);
            mSettingDialog.show();
        });
    }

    ////////// Camera selection and opening //////////

    /**
     * Picks the back camera, and a second, wider back camera when the phone has one, then
     * reports onInit, onLensChanged (whether there is such a wide camera) and onReady.
     */
    public void prepareCamera() {
        cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            selectCameras();
            characteristics = cameraManager.getCameraCharacteristics(currentCameraId());
            choosePictureSize();
        } catch (CameraAccessException | RuntimeException e) {
            Timber.e(e, "No usable camera");
            listener.onError();
            showAlertDialog(mContext.getString(R.string.error_while_camera_open), true);
            return;
        }
        listener.onInit();
        listener.onLensChanged(wideCameraId != null);
        listener.onReady();
    }

    private void selectCameras() throws CameraAccessException {
        mainCameraId = null;
        wideCameraId = null;
        float mainAngle = 0;
        float wideAngle = 0;
        for (String id : cameraManager.getCameraIdList()) {
            CameraCharacteristics c = cameraManager.getCameraCharacteristics(id);
            Integer facing = c.get(CameraCharacteristics.LENS_FACING);
            if (facing == null || facing != CameraCharacteristics.LENS_FACING_BACK) {
                continue;
            }
            float angle = viewAngle(c);
            if (mainCameraId == null) {
                mainCameraId = id;
                mainAngle = angle;
            } else if (angle > mainAngle && angle > wideAngle) {
                wideCameraId = id;
                wideAngle = angle;
            }
        }
        if (mainCameraId == null) {
            throw new IllegalStateException("no back camera");
        }
    }

    /**
     * Horizontal view angle of a camera in radians, from its sensor width and shortest focal
     * length; 0 when unknown.
     */
    private static float viewAngle(CameraCharacteristics c) {
        float[] focal = c.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
        android.util.SizeF sensor = c.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
        if (focal == null || focal.length == 0 || sensor == null) {
            return 0;
        }
        float shortest = focal[0];
        for (float f : focal) {
            shortest = Math.min(shortest, f);
        }
        return (float) (2 * Math.atan(sensor.getWidth() / (2 * shortest)));
    }

    private String currentCameraId() {
        return LenSet.isLGWide(lensMode) && wideCameraId != null ? wideCameraId : mainCameraId;
    }

    /**
     * The lens the screen shoots with. An LG wide lens opens the wide camera, when there is one.
     * It takes effect when the camera is next opened.
     */
    public void setLensMode(int lensMode) {
        this.lensMode = lensMode;
    }

    /**
     * Opens the camera as connectCamera() does, after asking the screen whether this device is
     * activated for its capture. A false answer opens nothing, now or on a later connectCamera(),
     * and reports onError with a message that closes the screen.
     */
    public void connectCamera2(ICheckActivation checkActivation) {
        this.checkActivation = checkActivation;
        connectCamera();
    }

    /**
     * Opens the camera and starts the preview once the texture is ready. Nothing happens while a
     * camera is already open or opening.
     */
    public void connectCamera() {
        if (checkActivation != null && !checkActivation.isActivated()) {
            closeCamera();
            listener.onError();
            showAlertDialog(mContext.getString(R.string.camera_not_activated), true);
            return;
        }
        if (opened || state == CAMERA_STATE.OPENING || state == CAMERA_STATE.PREVIEW
                || state == CAMERA_STATE.RECORDING) {
            return;
        }
        if (textureView == null || cameraManager == null) {
            listener.onError();
            showAlertDialog(mContext.getString(R.string.error_while_camera_open), true);
            return;
        }
        startBackgroundThreads();
        textureView.setSurfaceTextureListener(surfaceTextureListener);
        if (textureView.isAvailable()) {
            openCamera(textureView.getWidth(), textureView.getHeight());
        } else {
            pendingOpen = true;
        }
    }

    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            if (pendingOpen) {
                pendingOpen = false;
                openCamera(width, height);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            configureTransform(width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    };

    private void openCamera(int width, int height) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            listener.onError();
            showAlertDialog(mContext.getString(R.string.error_while_camera_open), true);
            return;
        }
        state = CAMERA_STATE.OPENING;
        try {
            if (!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw new IllegalStateException("Time out waiting to lock camera opening.");
            }
            String id = currentCameraId();
            characteristics = cameraManager.getCameraCharacteristics(id);
            setUpOutputs(width, height);
            cameraManager.openCamera(id, deviceCallback, cameraHandler);
        } catch (CameraAccessException | RuntimeException e) {
            Timber.e(e, "Camera not opened");
            mCameraOpenCloseLock.release();
            state = CAMERA_STATE.CLOSED;
            listener.onError();
            showAlertDialog(mContext.getString(R.string.error_while_camera_open), true);
        } catch (InterruptedException e) {
            state = CAMERA_STATE.CLOSED;
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Hands camera2's device events to CameraStateCallback, which releases the open/close lock,
     * starts the preview session and reports to the listener.
     */
    private final CameraDevice.StateCallback deviceCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            cameraDevice = camera;
            stateCallback.onOpened(mSCameraDevice);
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
            cameraDevice = null;
            stateCallback.onDisconnected(mSCameraDevice);
            endClosed();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            camera.close();
            cameraDevice = null;
            stateCallback.onError(mSCameraDevice, error);
            endClosed();
        }
    };

    private void endClosed() {
        if (state != CAMERA_STATE.CLOSING) {
            state = CAMERA_STATE.CLOSED;
            opened = false;
            capturing = false;
        }
    }

    /**
     * Picture size: the largest JPEG size of the sensor's 4:3 shape, or the largest of all.
     */
    private void choosePictureSize() {
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map == null) {
            throw new IllegalStateException("no stream configuration");
        }
        List<Size> jpeg = Arrays.asList(map.getOutputSizes(ImageFormat.JPEG));
        List<Size> fourThree = new ArrayList<>();
        for (Size s : jpeg) {
            if (s.getWidth() * 3 == s.getHeight() * 4) {
                fourThree.add(s);
            }
        }
        mPictureSize = Collections.max(fourThree.isEmpty() ? jpeg : fourThree, AREA);
    }

    /**
     * Creates the JPEG reader and picks the preview and video sizes of the picture's shape, then
     * fits the texture view to the preview.
     */
    private void setUpOutputs(int viewWidth, int viewHeight) {
        choosePictureSize();
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        mPreviewSize = chooseStreamSize(map.getOutputSizes(SurfaceTexture.class), mPictureSize);
        videoSize = chooseStreamSize(map.getOutputSizes(MediaRecorder.class), mPictureSize);

        if (mJpegReader != null) {
            mJpegReader.close();
        }
        synchronized (this) {
            pendingImages = 0;
            staleImages = 0;
        }
        // An HDR shot holds three images until they are saved, a plain one holds one.
        mJpegReader = ImageReader.newInstance(mPictureSize.getWidth(), mPictureSize.getHeight(),
                ImageFormat.JPEG, isHdrMode() ? 4 : 2);
        mJpegReader.setOnImageAvailableListener(this::onImageAvailable, imageHandler);

        activity.runOnUiThread(() -> {
            if (isSensorSideways()) {
                textureView.setAspectRatio(mPreviewSize.getHeight(), mPreviewSize.getWidth());
            } else {
                textureView.setAspectRatio(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            }
            configureTransform(viewWidth, viewHeight);
        });
    }

    /**
     * The largest size within 1920x1080 of the picture's shape; failing that, the largest size
     * within 1920x1080; failing that, the smallest size.
     */
    private static Size chooseStreamSize(Size[] choices, Size shape) {
        List<Size> fitting = new ArrayList<>();
        List<Size> sameShape = new ArrayList<>();
        for (Size s : choices) {
            if (s.getWidth() <= MAX_STREAM_WIDTH && s.getHeight() <= MAX_STREAM_HEIGHT) {
                fitting.add(s);
                if ((long) s.getWidth() * shape.getHeight() == (long) s.getHeight() * shape.getWidth()) {
                    sameShape.add(s);
                }
            }
        }
        if (!sameShape.isEmpty()) {
            return Collections.max(sameShape, AREA);
        }
        if (!fitting.isEmpty()) {
            return Collections.max(fitting, AREA);
        }
        return Collections.min(Arrays.asList(choices), AREA);
    }

    private static final java.util.Comparator<Size> AREA = (a, b) ->
            Long.compare((long) a.getWidth() * a.getHeight(), (long) b.getWidth() * b.getHeight());

    private int displayRotationDegrees() {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    private int sensorOrientation() {
        Integer o = characteristics == null ? null : characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        return o == null ? 90 : o;
    }

    /**
     * True when the sensor's long side runs along the display's short side (a phone in portrait).
     */
    private boolean isSensorSideways() {
        return (sensorOrientation() - displayRotationDegrees() + 360) % 180 != 0;
    }

    /**
     * Rotation in degrees that turns a shot upright on the current display, which the screens
     * apply to the saved images.
     */
    private int getOrientation() {
        return (sensorOrientation() - displayRotationDegrees() + 360) % 360;
    }

    /**
     * Maps the preview into the view for landscape displays; portrait needs no transform.
     */
    private void configureTransform(int viewWidth, int viewHeight) {
        if (textureView == null || mPreviewSize == null) {
            return;
        }
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            RectF bufferRect = new RectF(0, 0, mPreviewSize.getHeight(), mPreviewSize.getWidth());
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            float scale = Math.max((float) viewHeight / mPreviewSize.getHeight(),
                    (float) viewWidth / mPreviewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        } else if (rotation == Surface.ROTATION_180) {
            matrix.postRotate(180, centerX, centerY);
        }
        textureView.setTransform(matrix);
    }

    /**
     * Starts the preview on the open camera: the texture and the JPEG reader as outputs, the
     * current focus and exposure settings on the repeating request.
     */
    void createPreviewSession() {
        if (cameraDevice == null || textureView == null || !textureView.isAvailable()) {
            return;
        }
        try {
            SurfaceTexture texture = textureView.getSurfaceTexture();
            texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            previewSurface = new Surface(texture);
            previewBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewBuilder.addTarget(previewSurface);
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface, mJpegReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession configured) {
                            if (cameraDevice == null || state == CAMERA_STATE.CLOSING) {
                                return;
                            }
                            session = configured;
                            state = CAMERA_STATE.PREVIEW;
                            opened = true;
                            updatePreview();
                            listener.onPreview();
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession failed) {
                            previewFailed(null);
                        }
                    }, cameraHandler);
        } catch (CameraAccessException | RuntimeException e) {
            previewFailed(e);
        }
    }

    /**
     * A camera closed while its preview was being set up (the screen paused) is no error.
     */
    private void previewFailed(Exception e) {
        if (state == CAMERA_STATE.CLOSING || state == CAMERA_STATE.CLOSED || cameraDevice == null) {
            return;
        }
        Timber.e(e, "Preview not started");
        listener.onError();
        showAlertDialog(mContext.getString(R.string.error_while_camera_open), true);
    }

    /**
     * Puts the current 3A settings on the repeating preview request; while recording, they apply
     * when the preview returns.
     */
    private void updatePreview() {
        if (session == null || previewBuilder == null || mediaRecorder != null) {
            return;
        }
        try {
            apply3A(previewBuilder);
            session.setRepeatingRequest(previewBuilder.build(), previewCallback, cameraHandler);
        } catch (CameraAccessException | RuntimeException e) {
            Timber.e(e, "Preview request not updated");
        }
    }

    /**
     * Remembers the exposure the camera settles on, as the middle exposure of HDR bursts.
     */
    private final CameraCaptureSession.CaptureCallback previewCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession s, CaptureRequest request, TotalCaptureResult result) {
            Long exposure = result.get(CaptureResult.SENSOR_EXPOSURE_TIME);
            Integer sensitivity = result.get(CaptureResult.SENSOR_SENSITIVITY);
            if (exposure != null && sensitivity != null) {
                lastExposureTime = exposure;
                lastSensitivity = sensitivity;
            }
        }
    };

    private void apply3A(CaptureRequest.Builder builder) {
        builder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
        if (afMode || getFocusRangeMax() == -1) {
            int[] modes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
            boolean continuous = false;
            for (int m : modes == null ? new int[0] : modes) {
                continuous |= m == CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
            }
            builder.set(CaptureRequest.CONTROL_AF_MODE, continuous
                    ? CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE : CameraMetadata.CONTROL_AF_MODE_AUTO);
        } else {
            builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_OFF);
            builder.set(CaptureRequest.LENS_FOCUS_DISTANCE, Math.max(0f, focusDistance));
        }
        builder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
        builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, aeMode ? 0 : exposureValue);
        // Manual exposure keeps the exposure fixed across the series; compensation still applies.
        builder.set(CaptureRequest.CONTROL_AE_LOCK, !aeMode || a3Locked);
        builder.set(CaptureRequest.CONTROL_AWB_LOCK, a3Locked);
    }

    ////////// Closing //////////

    public void onPause() {
        closeCamera();
        stopBackgroundThreads();
    }

    public void stopCamera() {
        closeCamera();
        stopBackgroundThreads();
        listener.onClosed();
    }

    private void closeCamera() {
        try {
            mCameraOpenCloseLock.acquire();
            state = CAMERA_STATE.CLOSING;
            if (mediaRecorder != null) {
                releaseRecorder(true);
            }
            if (session != null) {
                session.close();
                session = null;
            }
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (mJpegReader != null) {
                mJpegReader.close();
                mJpegReader = null;
            }
            synchronized (hdrImages) {
                hdrImages.clear();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            state = CAMERA_STATE.CLOSED;
            opened = false;
            pendingOpen = false;
            capturing = false;
            mCameraOpenCloseLock.release();
        }
    }

    private void startBackgroundThreads() {
        if (cameraThread == null) {
            cameraThread = new HandlerThread("UCamera");
            cameraThread.start();
            cameraHandler = new Handler(cameraThread.getLooper());
        }
        if (imageThread == null) {
            imageThread = new HandlerThread("UCameraImages");
            imageThread.start();
            imageHandler = new Handler(imageThread.getLooper());
        }
    }

    private void stopBackgroundThreads() {
        if (cameraThread != null) {
            cameraThread.quitSafely();
            cameraThread = null;
            cameraHandler = null;
        }
        if (imageThread != null) {
            imageThread.quitSafely();
            imageThread = null;
            imageHandler = null;
        }
    }

    /**
     * Marks the camera as set up (true) so connectCamera() leaves it alone, or as needing a new
     * open (false). The camera sets it itself when its preview starts and when it closes.
     */
    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    ////////// Shots //////////

    public void setMaxNumberOfPhotos(int maxNumberOfPhotos) {
        this.maxNumberOfPhotos = maxNumberOfPhotos;
    }

    /**
     * Shots in a series; 0 means no limit.
     */
    public int getMaxNumberOfPhotos() {
        return maxNumberOfPhotos;
    }

    /**
     * Shots exposed in the current series.
     */
    public synchronized int getNumberOfTakenImages() {
        return numberOfTakenImages;
    }

    /**
     * Shots of the current series whose images have arrived.
     */
    public synchronized int getNumberOfReadyImages() {
        return numberOfReadyImages;
    }

    public boolean isCapturing() {
        return capturing;
    }

    /**
     * Starts a new series from shot 0 and reports onPrepared, on the camera thread when the
     * camera is open.
     */
    public void startTakingPhotos() {
        synchronized (this) {
            staleImages = pendingImages;
            numberOfTakenImages = 0;
            numberOfReadyImages = 0;
        }
        clearHdrImages();
        capturing = true;
        Handler handler = cameraHandler;
        if (handler != null) {
            handler.post(listener::onPrepared);
        } else {
            listener.onPrepared();
        }
    }

    /**
     * Ends the series; its counts go back to 0, and images still arriving belong to no series.
     */
    public void stopTakingPhotos() {
        capturing = false;
        synchronized (this) {
            staleImages = pendingImages;
            numberOfTakenImages = 0;
            numberOfReadyImages = 0;
        }
        clearHdrImages();
    }

    private void clearHdrImages() {
        synchronized (hdrImages) {
            for (Image image : hdrImages) {
                image.close();
            }
            hdrImages.clear();
        }
    }

    /**
     * Takes the next shot of the series: one JPEG, or in HDR mode a burst of three exposures.
     * Ignored outside a series, once the series is complete and while no preview runs.
     */
    public void takePicture() {
        final int shot;
        synchronized (this) {
            if (!capturing || session == null || cameraDevice == null
                    || (maxNumberOfPhotos > 0 && numberOfTakenImages >= maxNumberOfPhotos)) {
                Timber.e("takePicture ignored");
                return;
            }
            shot = ++numberOfTakenImages;
        }
        try {
            List<CaptureRequest> requests = new ArrayList<>();
            if (isHdrMode()) {
                // Until the preview has reported an exposure, the three shots keep the camera's.
                Range<Long> range = characteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
                for (double factor : HDR_EXPOSURE_FACTORS) {
                    CaptureRequest.Builder b = stillRequest();
                    if (lastExposureTime != null) {
                        long time = (long) (lastExposureTime * factor);
                        if (range != null) {
                            time = range.clamp(time);
                        }
                        b.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_OFF);
                        b.set(CaptureRequest.SENSOR_EXPOSURE_TIME, time);
                        b.set(CaptureRequest.SENSOR_SENSITIVITY, lastSensitivity);
                    }
                    requests.add(b.build());
                }
            } else {
                requests.add(stillRequest().build());
            }
            final CaptureRequest last = requests.get(requests.size() - 1);
            CameraCaptureSession.CaptureCallback callback = new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession s, CaptureRequest request, TotalCaptureResult result) {
                    if (request == last) {
                        onShotExposed(shot);
                    }
                }

                @Override
                public void onCaptureFailed(CameraCaptureSession s, CaptureRequest request, android.hardware.camera2.CaptureFailure failure) {
                    Timber.e("Shot " + shot + " failed: " + failure.getReason());
                    if (!failure.wasImageCaptured()) {
                        synchronized (UCamera.this) {
                            pendingImages--;
                            if (staleImages > 0) {
                                staleImages--;
                            }
                        }
                    }
                    listener.onError();
                }
            };
            if (requests.size() == 1) {
                session.capture(last, callback, cameraHandler);
            } else {
                session.captureBurst(requests, callback, cameraHandler);
            }
            synchronized (this) {
                pendingImages += requests.size();
            }
        } catch (CameraAccessException | RuntimeException e) {
            Timber.e(e, "Shot not taken");
            synchronized (this) {
                numberOfTakenImages--;
            }
            listener.onError();
        }
    }

    private CaptureRequest.Builder stillRequest() throws CameraAccessException {
        CaptureRequest.Builder b = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
        b.addTarget(mJpegReader.getSurface());
        apply3A(b);
        b.set(CaptureRequest.JPEG_QUALITY, (byte) 95);
        return b;
    }

    private void onShotExposed(int shot) {
        if (soundEnabled) {
            sound.play(MediaActionSound.SHUTTER_CLICK);
        }
        listener.onTakePicture(shot);
        if (maxNumberOfPhotos > 0 && shot >= maxNumberOfPhotos && capturing) {
            capturing = false;
            listener.onStopTakePicture();
        }
    }

    private void onImageAvailable(ImageReader reader) {
        Image image;
        try {
            image = reader.acquireNextImage();
        } catch (IllegalStateException e) {
            Timber.e(e, "Image dropped: the screen still holds the earlier ones");
            return;
        }
        if (image == null) {
            return;
        }
        synchronized (this) {
            pendingImages--;
            if (staleImages > 0) {
                staleImages--;
                image.close();
                return;
            }
        }
        if (isHdrMode()) {
            List<Image> burst = null;
            synchronized (hdrImages) {
                hdrImages.add(image);
                if (hdrImages.size() == HDR_EXPOSURE_FACTORS.length) {
                    burst = new ArrayList<>(hdrImages);
                    hdrImages.clear();
                }
            }
            if (burst != null) {
                int ready;
                synchronized (this) {
                    ready = ++numberOfReadyImages;
                }
                listener.onHdrShotsReady(burst, ready);
            }
        } else {
            int ready;
            synchronized (this) {
                ready = ++numberOfReadyImages;
            }
            listener.onImageReady(image, ready, getOrientation());
        }
    }

    public void enableSound(boolean enabled) {
        this.soundEnabled = enabled;
    }

    /**
     * Size of the JPEG shots.
     */
    public Size getmPictureSize() {
        return mPictureSize;
    }

    public boolean isSamsung() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    ////////// HDR, focus and exposure //////////

    /**
     * HDR is chosen before prepareCamera(); it only applies where hasHdrSupport().
     */
    public void setHdrMode(boolean hdrMode) {
        this.hdrMode = hdrMode;
    }

    public boolean isHdrMode() {
        return hdrMode && hasHdrSupport();
    }

    /**
     * HDR bursts set the exposure time of each shot, which needs manual sensor control.
     */
    public boolean hasHdrSupport() {
        return hasCapability(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR);
    }

    private boolean hasCapability(int capability) {
        int[] caps = characteristics == null ? null : characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
        if (caps != null) {
            for (int c : caps) {
                if (c == capability) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * true: the camera focuses by itself; false: it holds getFocusDistance().
     */
    public void setAfMode(boolean afMode) {
        this.afMode = afMode;
        updatePreview();
    }

    public boolean isAfMode() {
        return afMode;
    }

    /**
     * true: the camera sets the exposure; false: it keeps it fixed, shifted by
     * getExposureValue() steps.
     */
    public void setAeMode(boolean aeMode) {
        this.aeMode = aeMode;
        updatePreview();
    }

    public boolean isAeMode() {
        return aeMode;
    }

    /**
     * Locks (or releases) focus, exposure and white balance where they are now.
     */
    public void setA3Locked(boolean locked) {
        this.a3Locked = locked;
        updatePreview();
        sendAfTrigger(locked ? CameraMetadata.CONTROL_AF_TRIGGER_START : CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
    }

    public boolean isA3Locked() {
        return a3Locked;
    }

    /**
     * Focuses once on the scene (tap to focus); after three seconds continuous focus resumes,
     * unless the settings are locked.
     */
    public void triggerFocus() {
        if (!afMode) {
            return;
        }
        sendAfTrigger(CameraMetadata.CONTROL_AF_TRIGGER_START);
        Handler handler = cameraHandler;
        if (handler != null) {
            handler.postDelayed(() -> {
                if (!a3Locked) {
                    sendAfTrigger(CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
                }
            }, 3000);
        }
    }

    private void sendAfTrigger(int trigger) {
        if (session == null || previewBuilder == null || state != CAMERA_STATE.PREVIEW) {
            return;
        }
        try {
            previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, trigger);
            session.capture(previewBuilder.build(), previewCallback, cameraHandler);
        } catch (CameraAccessException | RuntimeException e) {
            Timber.e(e, "Focus trigger not sent");
        } finally {
            previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
        }
    }

    /**
     * The nearest manual focus distance in diopters, rounded up; -1 when focus cannot be set by
     * hand.
     */
    public int getFocusRangeMax() {
        if (characteristics == null || !hasCapability(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR)) {
            return -1;
        }
        Float min = characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        return min == null || min <= 0 ? -1 : (int) Math.ceil(min);
    }

    /**
     * The manual focus distance in diopters; -1 until one is set.
     */
    public float getFocusDistance() {
        return focusDistance;
    }

    public void setFocusDistance(float focusDistance) {
        Float min = characteristics == null ? null : characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        this.focusDistance = min == null ? focusDistance : Math.min(focusDistance, min);
        if (!afMode) {
            updatePreview();
        }
    }

    /**
     * The exposure compensation range in steps, or null when the camera has none.
     */
    public Range<Integer> getExposureRange() {
        Range<Integer> range = characteristics == null ? null
                : characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        return range == null || (range.getLower() == 0 && range.getUpper() == 0) ? null : range;
    }

    /**
     * Number of compensation steps from the lowest to the highest; -1 when exposure cannot be
     * shifted.
     */
    public int getExposureMax() {
        Range<Integer> range = getExposureRange();
        return range == null ? -1 : range.getUpper() - range.getLower();
    }

    public int getExposureValue() {
        return exposureValue;
    }

    public void setExposureValue(int exposureValue) {
        Range<Integer> range = getExposureRange();
        this.exposureValue = range == null ? 0 : range.clamp(exposureValue);
        if (!aeMode) {
            updatePreview();
        }
    }

    ////////// Video //////////

    /**
     * Frames per second that later recordings take; 0 (the default) records in real time. A lower
     * rate records a silent time-lapse video that plays back at 30 frames per second.
     */
    public void setCaptureRate(double captureRate) {
        this.captureRate = captureRate;
    }

    /**
     * Records video (with sound when RECORD_AUDIO is granted and no time-lapse rate is set) into
     * the file at path while the preview goes on; reports onRecordingStarted on the UI thread.
     */
    public void startRecordingVideo(String path) {
        if (cameraDevice == null || state != CAMERA_STATE.PREVIEW || !textureView.isAvailable()) {
            listener.onError();
            return;
        }
        videoPath = path;
        try {
            boolean timeLapse = captureRate > 0;
            boolean audio = !timeLapse
                    && ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            mediaRecorder = new MediaRecorder();
            if (audio) {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setOutputFile(path);
            mediaRecorder.setVideoEncodingBitRate(10000000);
            mediaRecorder.setVideoFrameRate(30);
            if (timeLapse) {
                mediaRecorder.setCaptureRate(captureRate);
            }
            mediaRecorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (audio) {
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            mediaRecorder.setOrientationHint(getOrientation());
            mediaRecorder.prepare();

            if (session != null) {
                session.close();
                session = null;
            }
            final Surface recorderSurface = mediaRecorder.getSurface();
            final CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            builder.addTarget(previewSurface);
            builder.addTarget(recorderSurface);
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface, recorderSurface),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession configured) {
                            if (cameraDevice == null || mediaRecorder == null) {
                                return;
                            }
                            session = configured;
                            try {
                                apply3A(builder);
                                builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                                session.setRepeatingRequest(builder.build(), null, cameraHandler);
                                mediaRecorder.start();
                            } catch (CameraAccessException | RuntimeException e) {
                                Timber.e(e, "Recording not started");
                                releaseRecorder(true);
                                listener.onError();
                                createPreviewSession();
                                return;
                            }
                            state = CAMERA_STATE.RECORDING;
                            if (soundEnabled) {
                                sound.play(MediaActionSound.START_VIDEO_RECORDING);
                            }
                            activity.runOnUiThread(listener::onRecordingStarted);
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession failed) {
                            releaseRecorder(true);
                            listener.onError();
                            createPreviewSession();
                        }
                    }, cameraHandler);
        } catch (IOException | CameraAccessException | RuntimeException e) {
            Timber.e(e, "Recording not prepared");
            releaseRecorder(true);
            listener.onError();
        }
    }

    /**
     * Ends the recording, goes back to the preview and reports onRecordingDone on the UI thread.
     */
    public void stopRecording() {
        if (state != CAMERA_STATE.RECORDING || mediaRecorder == null) {
            return;
        }
        try {
            session.stopRepeating();
            session.abortCaptures();
        } catch (CameraAccessException | RuntimeException e) {
            Timber.e(e, "Recording requests not stopped");
        }
        releaseRecorder(false);
        if (soundEnabled) {
            sound.play(MediaActionSound.STOP_VIDEO_RECORDING);
        }
        state = CAMERA_STATE.PREVIEW;
        createPreviewSession();
        activity.runOnUiThread(listener::onRecordingDone);
    }

    /**
     * Stops and frees the recorder; a recording that never got frames is deleted when aborted.
     */
    private void releaseRecorder(boolean aborted) {
        if (mediaRecorder == null) {
            return;
        }
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when no frame was recorded; the file is then unusable
            if (videoPath != null) {
                new java.io.File(videoPath).delete();
                videoPath = null;
            }
        }
        mediaRecorder.reset();
        mediaRecorder.release();
        mediaRecorder = null;
        if (aborted && state == CAMERA_STATE.RECORDING) {
            state = CAMERA_STATE.PREVIEW;
        }
    }

    /**
     * Path of the last recording.
     */
    public String getVideoPath() {
        return videoPath;
    }
}
