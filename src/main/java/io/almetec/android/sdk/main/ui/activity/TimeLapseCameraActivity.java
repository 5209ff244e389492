package io.almetec.android.sdk.main.ui.activity;

import android.os.Bundle;
import android.util.Size;

import butterknife.OnClick;

import io.almetec.android.sdk.R;
import io.almetec.android.sdk.camera.ucamera.UCamera;
import io.almetec.android.sdk.camera.ucamera.UCameraEventListener;
import io.almetec.android.sdk.main.service.model.Pano;
import io.almetec.android.sdk.main.util.FileUtil;
import io.almetec.android.sdk.str.LenSet;

import java.io.File;

import timber.log.Timber;

/**
 * Records a time-lapse video with the phone's camera: one frame every second, played back at 30
 * frames per second. The capture button starts and stops it; the result is a Pano of type
 * TYPE_TIMELAPSE whose path is the video, under Pictures/AlmeTec/TimeLapse.
 */
public class TimeLapseCameraActivity extends BaseCameraActivity {

    /**
     * Frames taken per second of real time.
     */
    static final double CAPTURE_RATE = 1.0;

    private String filePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    void init() {
        setContentView(R.layout.activity_time_lapse);
        initForSwitchingLens(LenSet.R_NOLENS);
    }

    /**
     * The plain phone camera; the stored lens choice of the panorama screens is left as it is.
     */
    @Override
    protected void initForSwitchingLens(int lensMode) {
        if (uCamera != null) {
            uCamera.stopCamera();
        }
        uCamera = new UCamera(this, mTexture, cameraEventListener);
        uCamera.setCaptureRate(CAPTURE_RATE);
        uCamera.enableSound(false);
        uCamera.prepareCamera();
    }

    @Override
    void setStitcherEventListener() {
        cameraEventListener = new UCameraEventListener() {
            @Override
            public void onReady() {
                uCamera.connectCamera();
            }

            @Override
            public void onOpened(Size previewSize, Size imageSize) {
                ui().startPreRecording();
                refreshUI();
                stopLoading();
            }

            @Override
            public void onError() {
                Timber.e("UCamera: onError");
            }

            @Override
            public void onRecordingStarted() {
                ui().startRecording();
                refreshUI();
            }

            @Override
            public void onRecordingDone() {
                sendResult();
            }
        };
    }

    @OnClick(R.id.capture_btn)
    void onCaptureClick() {
        if (ui().isPreRecording()) {
            startTakingPhotos();
        } else if (ui().isRecording()) {
            stopTakingPhotos(false);
        }
        refreshUI();
    }

    @Override
    void startTakingPhotos() {
        String folder = FileUtil.makeExternalFolder("AlmeTec/TimeLapse");
        if (folder == null) {
            Timber.e("No folder for the time-lapse");
            return;
        }
        filePath = new File(folder, System.currentTimeMillis() / 1000 + ".mp4").getAbsolutePath();
        uCamera.startRecordingVideo(filePath);
    }

    @Override
    void stopTakingPhotos(boolean force) {
        uCamera.stopRecording();
    }

    @Override
    public void refreshUI() {
        runOnUiThread(() -> {
            super.refreshUI();
            if (ui().isPreRecording()) {
                captureBtn.setBackgroundResource(R.drawable.button_start_video_record);
            } else if (ui().isRecording()) {
                captureBtn.setBackgroundResource(R.drawable.button_stop_video_record);
            }
        });
    }

    /**
     * Returns the video as a time-lapse Pano; a recording that left no file cancels.
     */
    void sendResult() {
        if (filePath == null || !new File(filePath).exists()) {
            sendStitchedResult(null);
            return;
        }
        Pano pano = new Pano(filePath);
        pano.setVideoPath(filePath);
        pano.setType(Pano.TYPE_TIMELAPSE);
        sendStitchedResult(pano);
    }
}
