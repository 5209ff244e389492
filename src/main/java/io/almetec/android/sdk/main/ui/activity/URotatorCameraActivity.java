/*
 * Runs rotator-based panorama capture with a phone camera: `uCamera` events deliver frames,
 * rotator commands turn the phone between shots, and a `Stitcher` collects the shots and builds
 * the panorama or hybrid video result. A shot cycle goes `onPrepared` → `rotateCommand` →
 * `onRotationDone` → `takePicture` → `onTakePicture` (which rotates again) while `onImageReady` or
 * `onHdrShotsReady` feed the stitcher and `onShotAdded` counts saved shots. The `ui()` state
 * (preview, capturing, pre-recording, recording) is read by nearly every handler and decides what
 * the capture button and callbacks do. `onOpened` must run before capture, since it creates and
 * initializes the stitcher and sets the shot count. The rest of the code drives manual focus and
 * exposure controls and a one-time tooltip guide.
 */
package io.almetec.android.sdk.main.ui.activity;

import android.app.ProgressDialog;
import android.media.Image;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import io.almetec.android.sdk.R;
import io.almetec.android.sdk.camera.ocamera.ECamera;
import io.almetec.android.sdk.camera.ucamera.UCamera;
import io.almetec.android.sdk.camera.ucamera.UCameraEventListener;
import io.almetec.android.sdk.main.ble.BleController;
import io.almetec.android.sdk.main.compass.Compass;
import io.almetec.android.sdk.main.service.gson.GSON;
import io.almetec.android.sdk.main.service.model.Pano;
import io.almetec.android.sdk.main.ui.CreatePanoActivity;
import io.almetec.android.sdk.main.util.AndroidDeviceUtilities;
import io.almetec.android.sdk.main.util.CalibrationJsonUtility;
import io.almetec.android.sdk.main.util.FileUtil;
import io.almetec.android.sdk.main.util.GuideStep;
import io.almetec.android.sdk.main.util.HdrImageSaver;
import io.almetec.android.sdk.main.view.ViewTooltip;
import io.almetec.android.sdk.str.LenSet;
import io.almetec.android.sdk.str.OnAddShotListener;
import io.almetec.android.sdk.str.OnStitcherEventListener;
import io.almetec.android.sdk.str.Stitcher;
import io.almetec.android.sdk.str.StitcherHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Rotator capture screen built on `CoreBleCameraActivity`, which supplies the camera, UI state,
 * lens settings, storage and rotator commands used here.
 */
public class URotatorCameraActivity extends CoreBleCameraActivity {
    @BindView(R.id.btnHandheld)
    Button btnHandheld;

    @BindView(R.id.video_photo_switcher)
    ImageButton btnVideoPhotoSwicher;

    @BindView(R.id.recordTime)
    TextView recordTime;

    @BindView(R.id.cameraAELayout)
    LinearLayout cameraAeLayout;

    @BindView(R.id.seekbar_focus)
    SeekBar seekBarFocus;

    @BindView(R.id.tv_focus)
    TextView viewFocusDistance;

    @BindView(R.id.seekbar_exposure)
    SeekBar seekBarExposure;

    @BindView(R.id.tv_ae_value)
    TextView viewExposureValue;

    @BindView(R.id.btnHdr)
    ImageButton btnHdrSwitch;

    @BindView(R.id.btnAf)
    ImageButton btnAFSwitch;

    @BindView(R.id.btnAe)
    ImageButton btnAESwitch;

    @BindView(R.id.btnA3LockAf)
    ImageButton btnA3Lock;

    @BindView(R.id.blocker)
    FrameLayout blockerLayout;

    @BindView(R.id.fake_battery_level)
    TextView fakeBatteryLaevel;

    /**
     * Pitch source; `onPrepared` passes its last pitch to the stitcher, and the lifecycle methods
     * start and stop it.
     */
    Compass compass;
    /**
     * Background thread started in `init` and quit and joined in `onStop`; `handler` itself posts
     * to the main looper.
     */
    HandlerThread thread;
    Handler handler;

    /**
     * When true, or when HDR is on, `onOpened` wipes and recreates the shots folder and passes its
     * path to the stitcher.
     */
    boolean savingShots = false;
    /**
     * Folder for saved and HDR shots; stays empty unless `onOpened` creates the folder, and HDR
     * files are written under it.
     */
    String path = "";
    Stitcher stitcher;
    /**
     * Shot count returned by `stitcher.initialize`, copied into the camera and the UI counters.
     */
    int maxNumberOfShots = 0;
    /**
     * When true, the next `takePicture` after a rotation or a saved shot is posted 1000 ms later
     * instead of run at once.
     */
    boolean withDelay = false;

    /**
     * Elapsed recording seconds, incremented by `timer` once per tick and reset by
     * `startCountingVideo`.
     */
    private long currentSecond = 0;
    /**
     * Keeps `onOpened` from starting the tooltip guide more than once if the camera opens again.
     */
    boolean isTooltipOpened = false;
    ViewTooltip viewTooltip;
    /**
     * Next guide step; changed inside `showToolTip` for FISHEYE and CAPTURE and by each tooltip's
     * hide callback.
     */
    GuideStep guideStep = GuideStep.FISHEYE;
    long startTime = 0;

    /**
     * Attached to each new stitcher in `onOpened`; reports failure, progress and the final JSON
     * result.
     */
    OnStitcherEventListener stitcherEventListener = new OnStitcherEventListener() {
        @Override
        public void onFailed(String message) {
            Timber.e("Stitcher: onFailed");
            // On failure the dialog is closed and the screen ends with `RESULT_CANCELED`, so the
            // caller receives no pano.
            dismissStitchingDialog();
            Timber.e("result is NULL");
            setResult(RESULT_CANCELED);
            finish();
        }

        @Override
        public void onStitching(int progress, String message) {
            refreshStitchingDialog(message, progress);
        }

        @Override
        public void onFinished(String result) {
            Timber.e("Stitcher: onFinished " + result);
            long finishTime = System.currentTimeMillis();
            // The result is a JSON pano description; it is tagged as rotator output, and in video
            // mode it becomes a hybrid pano that carries the recorded video path.
            Pano pano = GSON.instance().fromJson(result, Pano.class);
            pano.setCameraType(ECamera.ALMETEC_ROTATOR);
            if (ui().isVideoMode()) {
                pano.setType(Pano.TYPE_HYBRID);
                pano.setVideoPath(uCamera.getVideoPath());
            }
            sendStitchedResult(pano);
        }

        @Override
        public void onCancelled(String message) {
            // Cancellation is only logged; the screen stays open.
            Timber.e("Stitcher: onCancelled");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All view binding and camera setup happens in `init`, after the superclass has created
        // the activity.
        init();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers the case where `compass` has not been created yet.
        if (compass != null) {
            compass.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (compass != null) {
            compass.start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        compass.start();
    }

    @Override
    public void onStop() {
        // The compass and background thread stop before `super.onStop`, so they are released while
        // the activity is still fully set up.
        compass.stop();
        stopBackgroundThread();
        super.onStop();
    }

    @SuppressWarnings({"unused", "SameParameterValue"})
    @OnClick(R.id.btnCapture)
    void onCaptureClick() {
        // Switching to handheld is blocked once the capture button is used.
        btnHandheld.setEnabled(false);
        // One button drives four states: preview starts photo capture, capturing stops it as a
        // manual stop, pre-recording starts the video, and recording stops it.
        if (ui().isPreview()) {
            startTakingPhotos();
        } else if (ui().isCapturing()) {
            stopTakingPhotos(true);
        } else if (ui().isPreRecording()) {
            startRecordingVideo();
        } else if (ui().isRecording()) {
            stopRecordingVideo();
        }
        // The button icons and counters are redrawn after every state change.
        refreshUI();

    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btnHandheld)
    void switchHandHeld() {
        startHandheldActivity();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btnRotator)
    void switchRotator() {
        startBleActivity();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.video_photo_switcher)
    void onSwitchPhotoVideo() {
        // The stitcher is re-initialized because `initialize` takes the video-mode flag; the HDR
        // flag is always passed as false on Samsung devices.
        showLoading(true);
        ui().switchMode();
        refreshUI();
        stitcher.initialize(getApplicationContext(), myDB().getCalParams(), uCamera.getmPictureSize().getWidth(), uCamera.getmPictureSize().getHeight(),lenset().getLastLensValue(), ui().isVideoMode(),isHdr() && !uCamera.isSamsung());
        showLoading(false);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.contentArea)
    void onCameraTouch() {
        if (uCamera == null)
            return;

        // A tap triggers focus only in preview while no capture is running.
        if (ui().isPreview() && !uCamera.isCapturing())
            uCamera.triggerFocus();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btnHdr)
    void onHdrSwitch() {

        if (uCamera == null) {
            return;
        }
        // After HDR is toggled, lens setup runs again with the current lens type.
        setHdr(!isHdr());
        initForSwitchingLens(ui().getLensType());
    }


    @SuppressWarnings("unused")
    @OnClick(R.id.btnAf)
    void onAFSwitch() {
        if (uCamera == null) {
            return;
        }
        // AF is flipped first, then `refreshFocusUI` shows or hides the manual focus controls on
        // the UI thread.
        uCamera.setAfMode(!uCamera.isAfMode());
        runOnUiThread(this::refreshFocusUI);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btnAe)
    void onAESwitch() {
        if (uCamera == null) {
            return;
        }
        uCamera.setAeMode(!uCamera.isAeMode());
        runOnUiThread(this::refreshExposureUI);
    }


    @SuppressWarnings("unused")
    @OnClick(R.id.btnA3LockAf)
    void onA3LockSwitch() {
        if (uCamera == null) {
            return;
        }
        // After the A3 lock is flipped, `refreshCameraUI` re-applies which controls are enabled.
        uCamera.setA3Locked(!uCamera.isA3Locked());
        runOnUiThread(this::refreshCameraUI);
    }

    /**
     * With AF on, the manual focus controls are hidden; with AF off, they are shown and the seek
     * bar works in thousandths of the focus range, so max 10 gives a seek bar of 10000 and
     * progress 2500 sets distance 2.5.
     */
    void refreshFocusUI() {
        if (uCamera == null) {
            return;
        }
        if (uCamera.isAfMode()) {
            btnAFSwitch.setImageResource(R.mipmap.ic_af_on);
            setViewVisible(seekBarFocus, false);
            setViewVisible(viewFocusDistance, false);

        } else {
            btnAFSwitch.setImageResource(R.mipmap.ic_af_off);
            setViewVisible(seekBarFocus, true);
            setViewVisible(viewFocusDistance, true);

            // A maximum of -1 means manual focus is unavailable; `onAFSwitch` turns AF back on and
            // runs `refreshFocusUI` again, which hides the controls.
            if (uCamera.getFocusRangeMax() == -1){
                Toast.makeText(URotatorCameraActivity.this, "Manual focus is not supported", Toast.LENGTH_LONG).show();
                onAFSwitch();
                return;
            }
            seekBarFocus.setMax(uCamera.getFocusRangeMax() * 1000);

            seekBarFocus.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    float newDistance = (float) progress / 1000;
                    uCamera.setFocusDistance(newDistance);
                    viewFocusDistance.setText(String.valueOf(newDistance));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            // A stored distance of zero or more is re-applied; otherwise the midpoint is used, so
            // a seek bar max of 10000 gives distance 5.0 and progress 5000.
            if (uCamera.getFocusDistance() >= 0){
                uCamera.setFocusDistance(uCamera.getFocusDistance());
                viewFocusDistance.setText(String.valueOf(uCamera.getFocusDistance()));
                seekBarFocus.setProgress((int) (uCamera.getFocusDistance() * 1000));
            }else {
                uCamera.setFocusDistance((float) seekBarFocus.getMax() / 2 / 1000);
                viewFocusDistance.setText(String.valueOf((float) seekBarFocus.getMax() / 2 / 1000));
                seekBarFocus.setProgress(seekBarFocus.getMax() / 2);
            }
        }
    }

    /**
     * With AE on, the exposure controls are hidden; with AE off, the seek bar covers the camera's
     * exposure steps, and it stays hidden for HDR or an exposure max of -1.
     */
    void refreshExposureUI() {

        if (uCamera.isAeMode()) {
            setViewVisible(seekBarExposure, false);
            setViewVisible(viewExposureValue, false);
        } else {
            setViewVisible(seekBarExposure, true);
            setViewVisible(viewExposureValue, true);
            if (uCamera.getExposureMax() == -1) {
                setViewVisible(seekBarExposure, false); setViewVisible(viewExposureValue, false);
                // A maximum of -1 means manual exposure is unavailable, so the AE toggle is
                // disabled for good on this screen.
                btnAESwitch.setEnabled(false);
                return;
            }
            if (isHdr()) { // To disable changing the exposure value on hdr mode.
                setViewVisible(seekBarExposure, false); setViewVisible(viewExposureValue, false);
                return;
            }

            seekBarExposure.setMax((int) uCamera.getExposureMax());

            seekBarExposure.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // If the camera reports no exposure range, the value sent is 0. With lower
                    // bound -12, progress 5 sends -7.
                    int exposureValue = 0;
                    // add lower value to progress
                    if (uCamera.getExposureRange() != null) {
                        exposureValue = progress + uCamera.getExposureRange().getLower();
                    }

                    uCamera.setExposureValue(exposureValue);
                    viewExposureValue.setText(String.valueOf(exposureValue));
                    // Focus controls are refreshed after every exposure change.
                    refreshFocusUI();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            // The slider starts at its midpoint; when this changes the progress, the listener
            // above runs and sends that value to the camera.
            seekBarExposure.setProgress(seekBarExposure.getMax() / 2);
        }
        // Focus controls are refreshed after exposure, except on the early returns above.
        refreshFocusUI();
    }


    /**
     * In HDR mode, AE auto is switched off through `onAESwitch`, leaving manual exposure. All
     * controls are enabled only in preview, and the AE toggle stays disabled in HDR because the
     * later call also checks `isHdrMode`.
     */
    final void refreshCameraUI() {

        if (uCamera.isHdrMode()) {
            setViewEnabled(btnAESwitch, false);
            // if it was a3 mode for ae value, set it to manual mode
            if (uCamera.isAeMode()) {
                onAESwitch();
            }
        }

        setViewEnabled(btnAESwitch, ui().isPreview() && !uCamera.isHdrMode());
        setViewEnabled(btnAFSwitch, ui().isPreview());
        setViewEnabled(btnHdrSwitch, ui().isPreview());
        setViewEnabled(seekBarExposure, ui().isPreview());
        setViewEnabled(seekBarFocus, ui().isPreview());
    }

    @Override
    void showLensWarning() {
        super.showLensWarning();
        // The HDR icon is redrawn from the current HDR flag whenever the lens warning is shown.
        btnHdrSwitch.setImageResource(isHdr() ? R.drawable.ic_hdr_on_black_24dp : R.drawable.ic_hdr_off_black_24dp);
    }

    /**
     * Sets the layout, applies rotator-only mode, starts the background thread, chooses the
     * initial lens and starts the compass.
     */
    void init() {
        setContentView(R.layout.activity_ucamera_rotator);

        // fix controls in activity for only rotator use
        if (getIntent().getIntExtra(CreatePanoActivity.EXTRA_REQUEST_CODE, 0) == CreatePanoActivity.REQUEST_CODE_CAMERA_WITH_ROTATOR_ONLY) {
            ui().setRotatorOnly(true);
            hideOptions();
        }

        startBackgroundThread();

        // Stored lens values of 10 or more are reduced by 10 once, so 12 becomes 2.
        int type = lenset().getLastLensValue();
        if (type >= 10){
            type -= 10 ;
        }
        // When calibration data exists, a positive lens type without a valid calibration falls
        // back to `R_NOLENS`; with no data, the inherited `isCalibrated` value is kept.
        if (myDB().getCalParams() != null) {
            isCalibrated = CalibrationJsonUtility.isCalibrated(myDB().getCalParams());
            if (type > 0 && !isCalibrated) {
                type = LenSet.R_NOLENS;
            }
        }

        // A positive lens type checks the lens button. Otherwise the lens button and its label are
        // shown only when calibrated, and lens setup runs directly with the chosen type.
        if (btnAlmeTecLens != null && type > 0) {
            btnAlmeTecLens.setChecked(true);
        } else {
            if (btnAlmeTecLens != null && almeTecLensTextView != null) {
                btnAlmeTecLens.setVisibility(isCalibrated ? View.VISIBLE : View.INVISIBLE);
                almeTecLensTextView.setVisibility(isCalibrated ? View.VISIBLE : View.INVISIBLE);
            }
            initForSwitchingLens(type);
        }

        initCompass();
    }

    /**
     * The azimuth callback does nothing; only the pitch is used later, with a pitch tolerance of
     * 15.
     */
    void initCompass() {
        compass = new Compass(this, azimuth -> {
        });
        compass.setTolerancePitch(15);
        compass.start();
    }

    private void startBackgroundThread() {
        thread = new HandlerThread("stitcher initialize");
        thread.start();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * `quitSafely` lets queued work finish, and `join` waits for the thread to end; an interrupt
     * is only printed.
     */
    private void stopBackgroundThread() {
        if (thread != null) {
            thread.quitSafely();
            try {
                thread.join();
                thread = null;
                thread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * END hides the blocker and any tooltip. Every other step picks an anchor view, text and arrow
     * position, replaces the previous tooltip, and shows a styled `TextView`. The hide callback
     * moves `guideStep` along FISHEYE, HDR (only with HDR support), BRIGHTNESS, AUTO_FOCUS,
     * BATTERY_LEVEL, CAPTURE, END.
     */
    final void showToolTip(GuideStep step) {

        if (step.getValue() == GuideStep.END.getValue()) {
            blockerLayout.setVisibility(View.GONE);
            if (viewTooltip != null) {
                viewTooltip.hide();
            }
            return;
        }

        View view = null;
        String tooltipText = "";
        ViewTooltip.Position position = ViewTooltip.Position.BOTTOM;

        switch (step) {
            case FISHEYE:
                view = btnAlmeTecLens;
                tooltipText = getString(R.string.tooltip_fisheye);
                position = ViewTooltip.Position.TOP;
                // Showing the fisheye tip already advances `guideStep`, skipping HDR when the
                // camera is missing or lacks HDR support.
                if (uCamera == null || !uCamera.hasHdrSupport()) {
                    guideStep = GuideStep.BRIGHTNESS;
                    break;
                }
                guideStep = GuideStep.HDR;
                break;
            case HDR:
                view = btnHdrSwitch;
                tooltipText = getString(R.string.tooltip_hdr);
                position = ViewTooltip.Position.RIGHT;
                break;
            case BRIGHTNESS:
                view = btnAESwitch;
                tooltipText = getString(R.string.tooltip_brightness);
                position = ViewTooltip.Position.RIGHT;
                break;
            case AUTO_FOCUS:
                view = btnAFSwitch;
                tooltipText = getString(R.string.tooltip_auto_focus);
                position = ViewTooltip.Position.RIGHT;
                break;
            case BATTERY_LEVEL:
                view = fakeBatteryLaevel;
                tooltipText = getString(R.string.tooltip_battery_level);
                position = ViewTooltip.Position.BOTTOM;
                break;
            case CAPTURE:
                view = captureBtn;
                tooltipText = getString(R.string.tooltip_tap_capture);
                position = ViewTooltip.Position.TOP;
                // The CAPTURE tip ends the guide only when `guideStep` is already CAPTURE, and
                // stores that it was shown so `onOpened` will not start it again.
                if (guideStep == GuideStep.CAPTURE) {
                    guideStep = GuideStep.END;
                    myDB().putRotatorTooltipShown(true);
                }
                break;
        }
        // Any earlier tooltip is hidden before the next one is created.
        if (viewTooltip != null)
            viewTooltip.hide();
        // With no anchor view, the old tooltip object is kept.
        if (view != null) {
            viewTooltip = new ViewTooltip(new ViewTooltip.MyContext(this), view);
        }

        TextView tx = new TextView(this);
        tx.setTextSize(16);
        tx.setTextColor(getResources().getColor(R.color.black));
        tx.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tx.setPadding(20, 20, 20, 20);
        tx.setBackground(getResources().getDrawable(R.drawable.ins_tooltip));
        tx.setText(tooltipText);
        if (viewTooltip != null) {
            // Auto-hide is off, so the tooltip stays until the next step replaces it.
            viewTooltip.corner(30)
                    .arrowHeight(60)
                    .arrowWidth(4)
                    .padding(2, 2, 2, 2)
                    .autoHide(false, 1)
                    .position(position)
                    .color(getResources().getColor(R.color.toolstip_arrow_color))
                    .customView(tx)
                    .show();

            viewTooltip.onHide(view1 -> {
                switch (guideStep) {
                    case FISHEYE:
                        if (uCamera != null && uCamera.hasHdrSupport()) {
                            guideStep = GuideStep.HDR;
                            break;
                        }
                        guideStep = GuideStep.BRIGHTNESS;
                        break;
                    case HDR:
                        guideStep = GuideStep.BRIGHTNESS;
                        break;
                    case BRIGHTNESS:
                        guideStep = GuideStep.AUTO_FOCUS;
                        break;
                    case AUTO_FOCUS:
                        guideStep = GuideStep.BATTERY_LEVEL;
                        break;
                    case BATTERY_LEVEL:
                        guideStep = GuideStep.CAPTURE;
                        break;
                    case CAPTURE:
                        if (guideStep == GuideStep.CAPTURE) {
                            guideStep = GuideStep.END;
                            myDB().putRotatorTooltipShown(true);
                        }
                        break;
                }
            });
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.blocker)
    void onClickTooltipBlocker() {
        // Each tap on the blocker shows the tooltip for the step now held in `guideStep`.
        blockerLayout.setVisibility(View.VISIBLE);
        showToolTip(guideStep);
    }

    @Override
    void setStitcherEventListener() {
        // Camera event listener that connects the camera, maps the lens type, builds the stitcher
        // on open, and feeds captured frames into the stitcher.
        cameraEventListener = new UCameraEventListener() {

            @Override
            public void onReady() {

                // The activation check passed to `connectCamera2` always returns false.
                UCamera.ICheckActivation checkActivation = () -> false;
                uCamera.connectCamera2(checkActivation);
            }

            @Override
            public void onInit() {
                Timber.e("UCamera: onInit" + uCamera.getMaxNumberOfPhotos());
            }

            @Override
            public void onLensChanged(boolean hasDualCamera) {
                Timber.e("UCamera: onLensChanged: hasDualCamera = " + hasDualCamera);
                // A stored value of -1 becomes `R_NOLENS`. No-lens and wide types map to
                // `R_LG_WIDE` on dual-camera phones and to `R_NOLENS` otherwise. Fisheye 120 maps
                // to its rotator type, and fisheye 150 does so only when calibrated; any other
                // value is kept. The result is saved, applied to the camera and stored in the UI
                // state.
                int lensType = lenset().getLastLensValue();
                if (lensType == -1) {
                    lensType = LenSet.R_NOLENS;
                }
                // map lens types to their rotator equivalents
                if ((lensType == LenSet.HH_NOLENS || lensType == LenSet.HH_LG_WIDE || lensType == LenSet.R_NOLENS || lensType == LenSet.R_LG_WIDE)) {
                    lensType = (hasDualCamera) ? LenSet.R_LG_WIDE : LenSet.R_NOLENS;
                } else if (lensType == LenSet.HH_FISHEYE_120 || lensType == LenSet.R_FISHEYE_120) {
                    lensType = LenSet.R_FISHEYE_120;
                }else if (isCalibrated && (lensType == LenSet.HH_FISHEYE_150 || lensType == LenSet.R_FISHEYE_150)) {
                    lensType = LenSet.R_FISHEYE_150;
                }

                lenset().setLastLens(lensType);
                uCamera.setLensMode(lensType);

                ui().setLensType(lensType);
                Timber.e("UCamera: onLensChanged: mLensType = " + lensType);
            }

            @Override
            public void onOpened(Size previewSize, Size imageSize) {
                Timber.e("UCamera: onOpened: previewSize = " + previewSize.toString());
                Timber.e("UCamera: onOpened: imageSize = " + imageSize.toString());

                // Any stitcher from an earlier open is cancelled and replaced, so each camera
                // session gets a fresh one.
                if (stitcher != null) {
                    stitcher.cancelCapture();
                }
                stitcher = new Stitcher();
                // The shots folder is emptied and recreated; if it cannot be made, `path` keeps
                // its previous value.
                if (savingShots || isHdr()) {
                    File folder = new File(getApplicationContext().getExternalFilesDir(null), "HH_Shots");
                    FileUtil.removeDirectory(folder);
                    if (FileUtil.makeFolderIfNotExists(folder))
                        path = folder.getAbsolutePath();
                }
                stitcher.configure(true, savingShots, path);
                lenset().save(myDB());
                // Stitcher setup runs on a new thread; view updates are passed to the UI thread
                // with `runOnUiThread`.
                new Thread(() -> {
                    // `initialize` returns the number of shots per panorama, which bounds
                    // `onTakePicture`, `onShotAdded` and the rotation step.
                    maxNumberOfShots = stitcher.initialize(getApplicationContext(), myDB().getCalParams(), imageSize.getWidth(), imageSize.getHeight(),lenset().getLastLensValue(), ui().isVideoMode(),isHdr() && !uCamera.isSamsung());

                    uCamera.setMaxNumberOfPhotos(maxNumberOfShots);
                    ui().setMaxShots(maxNumberOfShots);
                    refreshUI();

                    stitcher.setOnStitcherEventListener(stitcherEventListener);
                    stitcher.setOnAddShotListener(onAddShotListener);

                    // The camera is marked opened only after the stitcher listeners are attached.
                    uCamera.setOpened(true);

                    runOnUiThread(URotatorCameraActivity.this::refreshCameraUI);
                    setViewVisible(btnHdrSwitch, uCamera.hasHdrSupport());

                    stopLoading();

                    // Manual exposure and focus from the previous camera are carried over, so
                    // reopening keeps the user's manual values.
                    if (oldCamera != null) {
                        if (!oldCamera.isAeMode()) {
                            uCamera.setAeMode(false);
                            uCamera.setExposureValue(oldCamera.getExposureValue());
                        }

                        if (!oldCamera.isAfMode()) {
                            uCamera.setAfMode(false);
                            uCamera.setFocusDistance(oldCamera.getFocusDistance());
                        }
                    }

                    runOnUiThread(URotatorCameraActivity.this::refreshFocusUI);
                    runOnUiThread(URotatorCameraActivity.this::refreshExposureUI);
                }).start();

                // The blocker is shown until the guide has been completed once.
                if (!myDB().isRotatorTooltipShown()) {
                    blockerLayout.setVisibility(View.VISIBLE);
                    if (!isTooltipOpened) {
                        showToolTip(guideStep);
                        isTooltipOpened = true;
                    }
                }
            }

            @Override
            public void onError() {
                Timber.e("UCamera: onError");
                // An error still marks the camera as opened.
                uCamera.setOpened(true);
            }

            @Override
            public void onImageReady(final Image image, int count, int restPanoSegment) {
                Timber.e("UCamera: onImageReady taken: " + uCamera.getNumberOfTakenImages());
                Timber.e("UCamera: onImageReady ready: " + count);
                Timber.e("UCamera: onImageReady saved: " + ui().getSavedShots());

                // Frames that arrive in preview, for example after capture was stopped, are closed
                // and dropped.
                if (ui().isPreview()) {
                    image.close();
                    return;
                }
                // The larger of the two counts is shown, so with 5 taken and 4 ready the counter
                // reads 5.
                int finalCount = Math.max(uCamera.getNumberOfTakenImages(), count);

                ui().setCurrentShot(finalCount);
                ui().setMaxShots(uCamera.getMaxNumberOfPhotos());
                refreshUI();

                if (stitcher != null) {
                    try {
                        // A failing `addImage` is printed and the capture continues.
                        stitcher.addImage(image);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onHdrShotsReady(List<Image> images, int count) {

                Timber.e("UCamera: onHdrShotReady: " + uCamera.getNumberOfTakenImages());
                Timber.e("UCamera: onHdrShotReady: " + count);
                Timber.e("UCamera: onShotReady: " + ui().getSavedShots());

                // HDR brackets that arrive in preview are closed and the list is emptied.
                if (ui().isPreview()) {
                    for (Image image : images) {
                        image.close();
                    }
                    images.clear();
                    return;
                }
                int finalCount = Math.max(uCamera.getNumberOfTakenImages(), count);

                ui().setCurrentShot(finalCount);
                ui().setMaxShots(uCamera.getMaxNumberOfPhotos());
                refreshUI();

                // Three JPEG paths for the bracket, suffixed _1 to _3, which the success callback
                // passes to the stitcher in the low, medium, high order of its log lines.
                List<File> files = new ArrayList<>();
                files.add(new File(path, "hdrshot_" + FileUtil.createFileName() + "_1.jpg"));
                files.add(new File(path, "hdrshot_" + FileUtil.createFileName() + "_2.jpg"));
                files.add(new File(path, "hdrshot_" + FileUtil.createFileName() + "_3.jpg"));
                HdrImageSaver imageSaver = new HdrImageSaver(images, files, new HdrImageSaver.HdrImageSaverListener() {
                    @Override
                    public void onFailed() {
                        Timber.e("Error on Saving image");
                        // A failed save reports the shot as not added, which makes `onShotAdded`
                        // cancel the capture.
                        onAddShotListener.onShotAdded(false);
                    }

                    @Override
                    public void onDone(List<File> files) {
                        Timber.e("Saved successfully");
                        if (stitcher != null) {
                            stitcher.addHdrUrl(files.get(0).getAbsolutePath(), files.get(1).getAbsolutePath(), files.get(2).getAbsolutePath());

                            Timber.e("Low: " + files.get(0).getAbsolutePath());
                            Timber.e("Medium: " + files.get(1).getAbsolutePath());
                            Timber.e("High: " + files.get(2).getAbsolutePath());
                        }
                    }
                });
                // The saver runs on the calling thread.
                imageSaver.run();
            }

            @Override
            public void onTakePicture(int count) {
                Timber.e("UCamera: onTakePicture+ " + count);

                // Only shots before the last one start another rotation. The stitcher is marked
                // busy so `onRotationDone` waits for the image to be added.
                if (count < uCamera.getMaxNumberOfPhotos()) {

                    if (stitcher != null) {
                        stitcher.setProcessingImage(true);
                    }
                    if (isHdr() && !AndroidDeviceUtilities.isSamsungPhone())
                        try {
                            // With HDR on non-Samsung phones, the wait is 4000 ms when `getRam` is
                            // below 0.8 with the fisheye 150 lens, and 1000 ms otherwise. Samsung
                            // phones wait 1000 ms only for HDR with no lens. The sleep blocks this
                            // callback's thread.
                            if (AndroidDeviceUtilities.getRam(URotatorCameraActivity.this) < 0.8f && lenset().getLastLensValue() == LenSet.R_FISHEYE_150) {
                                Thread.sleep(4000); // longer wait on devices with little RAM
                            }else {
                                Thread.sleep(1000);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    else if (isHdr() && AndroidDeviceUtilities.isSamsungPhone() && lenset().getLastLensValue() == LenSet.R_NOLENS) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Turns the rotator to the next position; its completion arrives in
                    // `onRotationDone`.
                    rotateCommand();
                }
            }

            @Override
            public void onPrepared() {
                Timber.e("UCamera: onPrepared+ ");
                // The stitcher gets the current compass pitch before the first rotation starts the
                // shot cycle.
                stitcher.prepareStitch(compass.getLastPitch());
                rotateCommand();
            }

            @Override
            public void onStopTakePicture() {
                Timber.e("UCamera: onStopTakePicture");
                // Only photo mode shows the pre-stitch dialog here; video mode goes on to
                // pre-recording from `onShotAdded`.
                if (ui().isPhotoMode()) {
                    showPreStitchingDialog();
                    playFinishedVoice();
                }
            }

            @Override
            public void onRecordingStarted() {
                Timber.e("UCamera: onRecordingStarted");
                // The UI switches to recording and the elapsed-time counter starts from zero.
                ui().startRecording();
                refreshUI();
                startCountingVideo();
            }

            @Override
            public void onRecordingDone() {
                Timber.e("UCamera: onRecordingDone");
                // The counter stops, and the dialog then starts stitching when it is shown.
                timer.cancel();
                ui().stopRecording();
                refreshUI();
                showAfterRecordingDialog();
            }

            @Override
            public void onClosed() {
                Timber.e("UCamera: onClosed");
            }

            @Override
            public void onPreview() {
                Timber.e("UCamera: onPreview");
            }
        };
    }

    /**
     * Creates the output folder if `postFolder` is empty and shows the processing dialog in photo
     * mode. If the folder cannot be created, it shows an error toast and stops; otherwise it
     * records the start time and hands the folder and the numeric parameters to the stitcher. It
     * is called from `onShotAdded` and from the post-recording dialog's thread.
     */
    void startStitching() {
        Timber.e("Stitcher: onStart");
        if (TextUtils.isEmpty(postFolder)) {
            postFolder = FileUtil.makeExternalFolder("AlmeTec");
        }
        if (ui().isPhotoMode()) {
            showProcessingDialog();
        }
        Timber.e("postFolder: " + postFolder);
        if (postFolder == null) {
            Toast.makeText(getApplicationContext(), "ERROR", Toast.LENGTH_LONG).show();
            return;
        }
        startTime = System.currentTimeMillis();
        stitcher.startStitching(postFolder, 2000, 241, StitcherHandler.getAssetImg(this));
    }

    /**
     * With no lens the step passed is 20; otherwise it is 360 divided by the shot count in integer
     * division, so 8 shots give 45 and 7 give 51. The shot count must be non-zero here.
     */
    @Override
    void rotateCommand() {
        if (ui().getLensType() == LenSet.R_NOLENS) {
        	rotateCommand(20);
        } else {
        	rotateCommand(360 / uCamera.getMaxNumberOfPhotos());
        }
    }

    @Override
    void onRotationDone() {
        // Only an active capture continues. If the previous image is still being added, the
        // waiting flag lets `onShotAdded` take the next picture; otherwise the picture is taken
        // now or after 1000 ms.
        if (uCamera.isCapturing()) {
            if (stitcher.isProcessingImage()) {
                ui().setWaitingForProcessing(true);
            } else {
                ui().setWaitingForProcessing(false);
                if (withDelay) {
                    new Handler().postDelayed(this::takePicture, 1000);
                } else {
                    takePicture();
                }
            }
        }
    }

    @Override
    void onModeChanged() {
        super.onModeChanged();
        // A mode change from the rotator runs the photo/video switch on the UI thread.
        runOnUiThread(this::onSwitchPhotoVideo);
    }

    @Override
    void onRemoteCameraBtnClick() {
        // The rotator's camera button acts like the on-screen capture button.
        runOnUiThread(this::onCaptureClick);
    }

    @Override
    void onConnectionSuccess() {
        super.onConnectionSuccess();
        Toast.makeText(getApplicationContext(), "Connected", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shoots only while capturing and while the stitcher is idle, and only when the saved count
     * equals the taken or the ready count. With saved 3, taken 4 and ready 3 it shoots; with saved
     * 3, taken 4 and ready 4 it waits.
     */
    void takePicture() {
        if (uCamera != null && !uCamera.isCapturing()) {
            Timber.e("not isCapturing");
            return;
        }
        if (stitcher != null && stitcher.isProcessingImage()) {
            Timber.e("waiting for processing");
            return;
        }
        if ((ui().getSavedShots() != uCamera.getNumberOfTakenImages()) && ui().getSavedShots() != uCamera.getNumberOfReadyImages()) {
            Timber.e("number of saved photos are not equal");
            return;
        }

        uCamera.takePicture();
    }

    @Override
    public void refreshUI() {
        // All updates run on the UI thread, because this method is also called from camera and
        // stitcher threads.
        runOnUiThread(() -> {
            super.refreshUI();

            if (ui().isPreview())
                captureBtn.setBackgroundResource(R.drawable.button_start_taking_photo);
            else if (ui().isCapturing()) {
                captureBtn.setBackgroundResource(R.drawable.button_stop_taking_photo);
            } else if (ui().isPreRecording()) {
                captureBtn.setBackgroundResource(R.drawable.button_start_video_record);
            } else if (ui().isRecording()) {
                captureBtn.setBackgroundResource(R.drawable.button_stop_video_record);
            }

            // The photo/video switcher is updated only when hybrid mode is enabled and the screen
            // is not rotator-only, and it is visible only in preview.
            if (myDB().isHybridEnabled() && !ui().isRotatorOnly()) {
                btnVideoPhotoSwicher.setBackgroundResource(ui().isPhotoMode() ? R.drawable.ic_videocam : R.drawable.ic_photocam);
                setViewVisible(recordTime, ui().isRecording());
                setViewVisible(btnVideoPhotoSwicher, ui().isPreview());
            }
            tvMaxShots.setText(String.valueOf(ui().getMaxShots()));
            tvCurrentShot.setText(String.valueOf(ui().getCurrentShot()));
            if (controlPanel != null) {
                ViewGroup.LayoutParams params = controlPanel.getLayoutParams();
                // The control panel grows to the texture padding when that padding exceeds half of
                // its measured height; with padding 300 and height 400, the panel becomes 300
                // tall.
                if (mTexture.getPadding() > controlPanel.getMeasuredHeight() / 2) {
                    params.height = mTexture.getPadding();
                    controlPanel.setLayoutParams(params);
                    if (tabs != null) {
                        RelativeLayout.LayoutParams tabParams = (RelativeLayout.LayoutParams) tabs.getLayoutParams();
                        tabParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.texture);
                    }
                }
            }
            refreshCameraUI();
        });
    }

    /**
     * Hides the handheld, gallery, other-camera and photo/video options for rotator-only use.
     */
    private void hideOptions() {
        setViewVisible(btnECamera, false);
        setViewVisible(btnSelectFromGallery, false);
        setViewVisible(switcherHandheld, false);
        setViewVisible(btnVideoPhotoSwicher, false);
        setViewVisible(findViewById(R.id.btnCamera), false);
    }

    /**
     * Called once for each shot the stitcher has finished adding. It cancels on a failed add, with
     * no taken images, or with a pending cancel. Otherwise it counts the shot and either finishes
     * the sequence or takes the picture that `onRotationDone` deferred.
     */
    OnAddShotListener onAddShotListener = new OnAddShotListener() {
        @Override
        public void onShotAdded(boolean added) {
            Timber.e("Stitcher: onShotAdded " + added);
            if (!added || uCamera.getNumberOfTakenImages() <= 0 || ui().isWaitingProcessingForCancel()) {
                ui().setWaitingForProcessing(false);
                ui().setWaitingProcessingForCancel(false);
                Timber.e("storing image is canceled");
                stitcher.cancelCapture();
                return;
            }
            ui().increaseNumberOfSavedShots();
            Timber.e("Stitcher: onShotAdded numberOfSavedImages= " + ui().getSavedShots());
            // The sequence finishes when saved shots reach the shot count, for example the 8th of
            // 8. Photo mode starts stitching, and video mode moves to pre-recording.
            if (ui().getSavedShots() == uCamera.getMaxNumberOfPhotos()) {
                if (ui().isPhotoMode()) {
                    startStitching();
                } else {
                    playFinishedVoice();
                    ui().startPreRecording();
                    refreshUI();
                }
            } else if (ui().isWaitingForProcessing()) {
                ui().setWaitingForProcessing(false);
                if (uCamera.isCapturing()) {
                    if (withDelay) {
                        new Handler().postDelayed(URotatorCameraActivity.this::takePicture, 1000);
                    } else {
                        takePicture();
                    }
                }
            }
        }
    };

    /**
     * If an image is still being added, the cancel is deferred to `onShotAdded` through the cancel
     * flag; otherwise the stitcher is cancelled now. The counters reset to 0, the UI returns to
     * preview and the BLE controller's timer is restarted.
     */
    @Override
    public void stopTakingPhotos(boolean isManual) {
        super.stopTakingPhotos(isManual);
        if (stitcher != null) {
            if (stitcher.isProcessingImage()) {
                Timber.e("Processing Image now");
                ui().setWaitingProcessingForCancel(true);
            } else {
                stitcher.cancelCapture();
            }
        }
        ui().setSavedShots(0);
        ui().setCurrentShot(0);
        ui().startPreview();
        BleController.getDefault().startTimer();
    }

    @Override
    public void startTakingPhotos() {
        super.startTakingPhotos();
    }

    void startRecordingVideo() {
        // Folder and file names use the current epoch seconds, read separately, so they can differ
        // by one second.
        postFolder = FileUtil.makeExternalFolder("AlmeTec/HybridVideo/" + (System.currentTimeMillis() / 1000));
        String video = new File(postFolder + "/" + (System.currentTimeMillis() / 1000) + ".mp4").getAbsolutePath();
        uCamera.startRecordingVideo(video);
    }

    /**
     * Effectively endless timer that ticks every 1000 ms and shows elapsed time as H:MM:SS; 3725
     * seconds gives 1:02:05.
     */
    CountDownTimer timer = new CountDownTimer(Long.MAX_VALUE, 1000) {

        public void onTick(long millisUntilFinished) {
            currentSecond++;
            long second = currentSecond;
            int hour = (int) (second / 60);
            hour = (int) (hour / 60);
            int minute = (int) (second / 60);
            minute = minute % 60;
            recordTime.setText(String.format("%d:%02d:%02d", hour, minute, second % 60));

        }

        public void onFinish() {
        }
    };

    void startCountingVideo() {
        // The count restarts at zero for each recording.
        currentSecond = 0;
        timer.start();
    }

    void stopRecordingVideo() {
        uCamera.stopRecording();
    }

    /**
     * Builds a fresh non-cancelable processing dialog on the UI thread; once it is shown,
     * stitching runs on a new thread.
     */
    public void showAfterRecordingDialog() {
        runOnUiThread(() -> {
            if (dialog == null)
                dialog = new ProgressDialog(URotatorCameraActivity.this);
            dialog = new ProgressDialog(URotatorCameraActivity.this);
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setMessage(getString(R.string.processing));
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setOnShowListener(dialogInterface -> new Thread(URotatorCameraActivity.this::startStitching).start());
            dialog.show();
        });
    }

    void startHandheldActivity() {
        startLoading();
        // Returns the launching intent with action `switch2Handheld` and `RESULT_OK`, then closes
        // with a slide animation.
        getIntent().setAction("switch2Handheld");
        setResult(RESULT_OK, getIntent());
        finish();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

}
