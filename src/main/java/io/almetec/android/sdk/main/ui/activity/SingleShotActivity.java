/*
 * Takes a single photo with the device camera and returns its file path to the caller. init builds
 * a UCamera on the texture view with a listener whose callbacks chain the steps: onReady connects,
 * onOpened caps the session at one photo, and onPrepared takes the picture. onImageReady then
 * writes a JPEG, has FileUtil notify the media scanner, and finishes with the absolute path in
 * EXTRA_IMG_URL. The capture button restarts photo taking, and the AF and AE buttons toggle manual
 * focus and exposure, whose seek bars are shown, ranged and wired by refreshFocusUI and
 * refreshExposureUI.
 */
package io.almetec.android.sdk.main.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.Image;
import android.os.Bundle;
import android.util.Size;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import io.almetec.android.sdk.R;
import io.almetec.android.sdk.camera.ucamera.UCamera;
import io.almetec.android.sdk.camera.ucamera.UCameraEventListener;
import io.almetec.android.sdk.camera.ucamera.view.AutoFitTextureView;
import io.almetec.android.sdk.main.ui.BaseActivity;
import io.almetec.android.sdk.main.util.FileUtil;
import io.almetec.android.sdk.main.util.ImageSaver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import timber.log.Timber;

public class SingleShotActivity extends BaseActivity {
    @BindView(R.id.texture)
    AutoFitTextureView mTexture;
    @BindView(R.id.btn_capture)
    ImageButton captureBtn;


    @BindView(R.id.camera_ae_layout)
    LinearLayout cameraAeLayout;
    @BindView(R.id.AE_switch)
    ImageButton btnAESwitch;
    @BindView(R.id.AF_switch)
    ImageButton btnAFSwitch;
    @BindView(R.id.lock_iso_shutter)
    ImageButton btnA3Lock;
    @BindView(R.id.seek_bar_exposure)
    SeekBar seekBarExposure;
    @BindView(R.id.viewExposureValue)
    TextView viewExposureValue;
    @BindView(R.id.viewFocusDistance)
    TextView viewFocusDistance;
    @BindView(R.id.seek_bar_focus)
    SeekBar seekBarFocus;
    protected UCamera uCamera;
    /**
     * Result extra key that holds the absolute path of the saved photo.
     */
    public static final String EXTRA_IMG_URL = "EXTRA_IMG_URL";



    private UCameraEventListener uCameraEventListener = new UCameraEventListener() {
        @Override
        public void onReady() {
            uCamera.connectCamera();

        }

        @Override
        public void onOpened(Size previewSize, Size imageSize) {

            // Limiting the count to 1 makes each run produce one image, matching the single path
            // this screen returns.
            uCamera.setMaxNumberOfPhotos(1);
            uCamera.setOpened(true);
        }

        @Override
        public void onError() {
            Timber.e("onError()");
        }

        @Override
        public void onImageReady(final Image image, final int index, int orientation) {

            Timber.e("Image saved: " + index);
            // The file name comes from the current time in the pattern yyyyMMdd_HHmmss with a .jpg
            // suffix, so it has one-second resolution.
            String photoDisk = FileUtil.makeExternalFolder("AlmeTec/photo");
            String photoName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
            final File newFile = new File(photoDisk, photoName);

            new ImageSaver(image, newFile, new ImageSaver.OnImageSaverListener() {
                @Override
                public void onFailed() {
                    Timber.e("onFailed()");
                }

                @Override
                public void onDone(Bitmap bitmap) {
                    // The bitmap and Image are released only when saving reports done. onFailed
                    // only logs, so the activity stays open with no result set.
                    bitmap.recycle();
                    image.close();
                    sendSavedImage(newFile);
                }
            }, orientation).run();



        }

        @Override
        public void onPrepared() {
            Timber.e("onPrepoared() Take Picture");
            uCamera.takePicture();
        }

    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_shot);
        init();
    }

    @Override
    protected void onDestroy() {
        if (uCamera != null) {
            uCamera.stopCamera();
        }
        super.onDestroy();
    }
    private void init() {
        // Any earlier camera is stopped before a new one replaces the field, so only one instance
        // works on the texture view.
        if (uCamera != null) {
            uCamera.stopCamera();
        }

        uCamera = new UCamera(this, mTexture, uCameraEventListener);
        uCamera.prepareCamera();
    }

    @OnClick(R.id.btn_close)
    void onClose() {
        finish();
    }

    @OnClick(R.id.btn_capture)
    void onCaptureClick() {
        if (uCamera != null) {
            // Stopping first ends any run in progress, so each tap starts a fresh capture.
            uCamera.stopTakingPhotos();
            uCamera.startTakingPhotos();
        }
    }
    @OnClick(R.id.AF_switch)
    void onAFSwitch() {
        if (uCamera == null) return;
        // Flips the mode from its current value, then redraws the focus controls on the UI thread.
        uCamera.setAfMode(!uCamera.isAfMode());
        runOnUiThread(this::refreshFocusUI);
    }

    @OnClick(R.id.AE_switch)
    void onAESwitch() {
        if (uCamera == null) return;
        uCamera.setAeMode(!uCamera.isAeMode());
        runOnUiThread(this::refreshExposureUI);

    }

    void refreshFocusUI() {
        if (uCamera == null) return;
        if (uCamera.isAfMode()) {
            btnAFSwitch.setImageResource(R.mipmap.ic_af_on);
            setViewVisible(seekBarFocus, false);
            setViewVisible(viewFocusDistance, false);
        } else {
            btnAFSwitch.setImageResource(R.mipmap.ic_af_off);
            setViewVisible(seekBarFocus, true);
            setViewVisible(viewFocusDistance, true);
            // A maximum of -1 means manual focus is unavailable. After the toast, onAFSwitch turns
            // autofocus back on, and its refresh hides the controls again.
            if (uCamera.getFocusRangeMax() == -1) {
                Toast.makeText(this, "Manual focus is not supported", Toast.LENGTH_LONG).show();
                onAFSwitch();
                return;
            }

            // Seek bar works in thousandths of the focus distance
            seekBarFocus.setMax(uCamera.getFocusRangeMax() * 1000);
            seekBarFocus.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Example: with a range maximum of 10, the bar spans 0 to 10000, and progress
                    // 2500 sets a distance of 2.5 and shows "2.5".
                    uCamera.setFocusDistance(progress / 1000f);
                    viewFocusDistance.setText(String.valueOf(progress / 1000f));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }


            });
            // A non-negative stored distance is reapplied and shown on the bar. Otherwise the
            // midpoint is used: a max of 10000 gives 10000 / 2000f = 5.0 and a progress of 5000.
            if (uCamera.getFocusDistance() >= 0f) {
                uCamera.setFocusDistance(uCamera.getFocusDistance());
                viewFocusDistance.setText(String.valueOf(uCamera.getFocusDistance()));
                seekBarFocus.setProgress((int) (uCamera.getFocusDistance() * 1000));
            } else {
                uCamera.setFocusDistance(seekBarFocus.getMax() / 2000f);
                viewFocusDistance.setText(String.valueOf(seekBarFocus.getMax() / 2000f));
                seekBarFocus.setProgress(seekBarFocus.getMax() / 2);
            }
        }

    }

    void setViewVisible(View view, boolean visible) {
        if (view == null) return;
        runOnUiThread(() -> {
            // INVISIBLE rather than GONE keeps the space of hidden controls in the layout.
            int visibility = visible ? View.VISIBLE : View.INVISIBLE;
            view.setVisibility(visibility);
        });
    }

    void refreshExposureUI() {
        if (uCamera.isAeMode()) {
            setViewVisible(seekBarExposure, false);
            setViewVisible(viewExposureValue, false);
        } else {
            setViewVisible(seekBarExposure, true);
            setViewVisible(viewExposureValue, true);
            // A maximum of -1 means manual exposure is unavailable. The controls stay hidden, the
            // AE button is disabled, and the method returns before the focus refresh.
            if (uCamera.getExposureMax() == -1) {
                setViewVisible(seekBarExposure, false);
                setViewVisible(viewExposureValue, false);
                btnAESwitch.setEnabled(false);
                return;
            }
            // The bar runs from 0 to the camera's exposure maximum, cast to int.
            seekBarExposure.setMax((int) uCamera.getExposureMax());
            seekBarExposure.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    int exposureValue = 0;
                    // Progress is an offset from the lower end of the exposure range. With a lower
                    // bound of -12, progress 12 gives 0 and progress 0 gives -12. With no range,
                    // the value stays 0.
                    if (uCamera.getExposureRange() != null)
                        exposureValue = uCamera.getExposureRange().getLower() + progress;
                    uCamera.setExposureValue(exposureValue);
                    viewExposureValue.setText(String.valueOf(exposureValue));
                    // Every exposure change also redraws the focus controls.
                    refreshFocusUI();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }


            });
            // The bar starts at half its maximum; when this changes the progress, the listener
            // above applies the value to the camera.
            seekBarExposure.setProgress(seekBarExposure.getMax() / 2);

        }
        // Focus controls are refreshed in both cases, because this line is reached with AE on and
        // after manual exposure has been set up.
        refreshFocusUI();

    }


    private void sendSavedImage(File file) {
        File imgFile;
        try {
            imgFile = new File(file.getPath());
            // The media scanner is notified before the path is returned. If anything here throws,
            // the error is logged and the activity stays open without a result.
            FileUtil.notifyMediaStoreScanner(imgFile, getApplicationContext());
            setResult(Activity.RESULT_OK, getIntent().putExtra(EXTRA_IMG_URL, imgFile.getAbsolutePath()));
            finish();
        } catch (Exception e) {
            Timber.e("URL is from server");
            e.printStackTrace();
        }
    }
}
