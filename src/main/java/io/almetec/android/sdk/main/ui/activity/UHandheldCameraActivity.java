/*
 * Runs a handheld panorama capture session from camera open to stitched result. The camera
 * callbacks built in setStitcherEventListener create the GLViewer, configure a Handheld session
 * and size the shot count. After that, each viewer target hit calls takePicture. Each returned
 * image is saved to a temporary folder, added to the viewer as a plane and passed to Handheld with
 * its pitch and roll. onShotAdded counts the saved shots and starts full stitching at the maximum,
 * or half stitching when the user stopped early. The ui() counters, sensorDataList (indexed by
 * image id) and filePathForTemp are shared across all of these callbacks.
 */
package io.almetec.android.sdk.main.ui.activity;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.Image;
import android.os.Bundle;
import android.util.Size;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Optional;

import io.almetec.android.sdk.R;
import io.almetec.android.sdk.camera.ocamera.ECamera;
import io.almetec.android.sdk.camera.ucamera.TextureManager;
import io.almetec.android.sdk.camera.ucamera.UCameraEventListener;
import io.almetec.android.sdk.main.service.gson.GSON;
import io.almetec.android.sdk.main.service.model.Pano;
import io.almetec.android.sdk.main.ugl.GLViewer;
import io.almetec.android.sdk.main.util.AndroidDeviceUtilities;
import io.almetec.android.sdk.main.util.FileUtil;
import io.almetec.android.sdk.main.util.ImageSaver;
import io.almetec.android.sdk.str.Handheld;
import io.almetec.android.sdk.str.LenSet;
import io.almetec.android.sdk.str.OnAddShotListener;
import io.almetec.android.sdk.str.StitcherHandler;

import java.io.File;

import timber.log.Timber;

public class UHandheldCameraActivity extends BaseCameraActivity {
    /**
     * Pitch and roll read from the viewer at the moment a shot is taken; later used both to place
     * the plane in the viewer and to tag the image for Handheld.
     */
    class SensorData {
        public void setPitch(float pitch) {
            this.pitch = pitch;
        }

        public void setRoll(float roll) {
            this.roll = roll;
        }
        public float getPitch() {
            return pitch;
        }

        public float getRoll() {
            return roll;
        }

        float pitch, roll;

        SensorData(float pitch, float roll){
            Timber.e("new SensorData: pitch="+pitch+" roll ="+roll);
            setPitch(pitch);
            setRoll(roll);
        }
    }
    Handheld handheld;
    GLViewer glViewer;
    @BindView(R.id.switch_rotator)
    Button btnRotator;
    @BindView(R.id.img_view_hotspot)
    ImageView imgHotspot;
    @BindView(R.id.img_view_target)
    ImageView imgTarget;

    TextureManager textureManager;

    String filePathForTemp = "";

    // orientation of each shot, indexed by image id
    SensorData []sensorDataList;
    /**
     * Viewer callbacks: onHitTarget triggers each automatic shot, and the vertical and horizontal
     * reports feed ui() so refreshUI can gate the capture button.
     */
    GLViewer.EventListener glViewEventListener = new GLViewer.EventListener() {
        boolean isActive = false;
        boolean isHorizontal = false;
        boolean isVertical = false;

        @Override
        public void onReady() {
            Timber.e("Viewer is ready");
        }

        @Override
        public void onImageLoaded() {
            Timber.e("Viewer: image is loaded");
            // Clears the waiting flag set by takePicture, which lets the next target hit take a
            // shot; this happens only while a session exists and the camera is capturing.
            if (handheld!=null && uCamera.isCapturing()) {
                ui().setWaitingForProcessing(false);
            }
        }
        @Override
        public void onHitTarget() {
            Timber.e("Viewer: hit the target, take picture");
            takePicture();
        }

        @Override
        public void isVertical(boolean _isVertical) {
            isVertical = _isVertical;
            ui().setVertical(_isVertical);
            refreshUI();
        }

        @Override
        public void isHorizontal(boolean isHorizontal) {
            this.isHorizontal = isHorizontal;
            ui().setHorizontal(this.isHorizontal);

            refreshUI();
        }
    };

    /**
     * Called once per shot after saving. A failure, or no images taken, cancels the Handheld
     * capture; otherwise the saved-shot counter advances and may start stitching.
     */
    OnAddShotListener onAddShotListener = new OnAddShotListener() {
        @Override
        public void onShotAdded(boolean success) {
            Timber.e("Handheld: onShotAdded "+success);
            if (!success || uCamera.getNumberOfTakenImages() <=0) {
                Timber.e("Storing image is canceled");
                handheld.cancelCapture();
            } else {
                ui().increaseNumberOfSavedShots();
                Timber.e("Handheld: onShotAdded numberOfSavedImages= "+ ui().getSavedShots());
                // Full circle reached: for example, with 12 maximum photos the 12th saved shot
                // starts full stitching; the return skips stopLoading.
                if (ui().getSavedShots() == uCamera.getMaxNumberOfPhotos()) {
                    startStitching();
                    return;
                }
                // The user already stopped early; half stitching starts once every taken image has
                // been saved, covering saves still pending when preStitching ran.
                if (ui().isHalfStitching()
                        && ui().getSavedShots()
                        == uCamera.getNumberOfTakenImages()) {
                    startHalfStitching();
                }
            }
            glViewer.stopLoading();
        }
    };
    StitcherHandler.OnProcessFinishedListener onProcessFinishedListener = this::onStitchingFinish;

    @OnClick(R.id.capture_btn)
    void onCaptureClick() {
        // The rotator switch is disabled as soon as capture is started or stopped.
        btnRotator.setEnabled(false);
        if (ui().isPreview()) {
            startTakingPhotos();
        }
        else if (ui().isCapturing()) {
            // Pressing again while capturing ends the run early and goes to half stitching.
            stopTakingPhotos(true); // half-stitching only
        }
        refreshUI();
    }

    @SuppressWarnings("unused")
    @Override
    @Optional @OnCheckedChanged(R.id.btnAlmeTecLens)
    void onSelectLensClick(CompoundButton buttonView, boolean isChecked) {
        // Checked selects the handheld 150 fisheye lens; unchecked selects handheld no-lens.
        if (isChecked) {
            initForSwitchingLens(LenSet.HH_FISHEYE_150, true);
        } else {
            initForSwitchingLens(LenSet.HH_NOLENS, true);
        }
    }

    @OnClick(R.id.switch_rotator)
    void onSwitchRotator() {
        startRotatorActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (glViewer != null)
            glViewer.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (glViewer != null)
            glViewer.onResume(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (glViewer != null)
            glViewer.onDestroy();
        if (handheld != null)
            handheld.cancelCapture();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (glViewer != null)
            glViewer.onOrientationChanged(this);
    }

    void init() {
        setContentView(R.layout.activity_ucamera_handheld);
        // Stored lens values below 10 are shifted by 10, so a stored 3 becomes 13, and a stored -1
        // becomes 9.
        int lType = lenset().getLastLensValue();
        // map the stored lens to its handheld variant
        if (lType < 10) {
            lType+=10;
        }
        // Checking the toggle fires onSelectLensClick, which initialises the 150 fisheye instead
        // of lType; without the toggle, or with lType of 10 or less, lType is used directly.
        if (btnAlmeTecLens!=null && lType>10) {
            btnAlmeTecLens.setChecked(true);
        }
        else {
            initForSwitchingLens(lType, true);
        }
    }

    @Override
    void setStitcherEventListener() {

        // Observed flow: onReady connects the camera, onInit creates the viewer once,
        // onLensChanged fixes the lens, onOpened builds the session, and the picture and image
        // callbacks drive each shot.
        cameraEventListener = new UCameraEventListener() {
            @Override
            public void onClosed() {
                Timber.e("UCamera: onClosed");
            }

            @Override
            public void onError() {
                Timber.e("UCamera: onError");
            }

            @Override
            public void onInit() {
                Timber.e("onInit");
                if (glViewer == null)
                    glViewer = new GLViewer(UHandheldCameraActivity.this, glViewEventListener);
            }

            @Override
            public void onLensChanged(boolean isDualLens) {
                Timber.e("UCamera: onLensChanged: hasDualCamera = "+isDualLens);
                // Normalises the stored lens to a handheld variant: -1 becomes no-lens; the
                // no-lens and LG-wide families become LG wide on a dual-lens device and no-lens
                // otherwise; the fisheye families map to their handheld forms; any other value is
                // kept.
                int mLensType = lenset().getLastLensValue();
                if (mLensType == -1) {
                    mLensType = LenSet.HH_NOLENS;
                }
                if (mLensType == LenSet.HH_NOLENS || mLensType == LenSet.HH_LG_WIDE
                        || mLensType == LenSet.R_NOLENS || mLensType == LenSet.R_LG_WIDE) {
                    if (isDualLens) {
                        mLensType = LenSet.HH_LG_WIDE;
                    } else
                        mLensType = LenSet.HH_NOLENS;
                } else if (mLensType == LenSet.HH_FISHEYE_120 || mLensType == LenSet.R_FISHEYE_120) {
                    mLensType = LenSet.HH_FISHEYE_120;
                } else if (mLensType == LenSet.HH_FISHEYE_150 || mLensType == LenSet.R_FISHEYE_150) {
                    mLensType = LenSet.HH_FISHEYE_150;
                }
                lenset().setLastLens(mLensType);
                lenset().save(myDB());
                lenset().setLastLens(mLensType);
                uCamera.setLensMode(mLensType);
                ui().setLensType(mLensType);
                Timber.e("UCamera: onLensChanged: mLensType = "+mLensType);

            }

            @Override
            public void onOpened(Size previewSize, Size imageSize) {
                Timber.e("UCamera: onOpened: previewSize = " + previewSize.toString());
                Timber.e("UCamera: onOpened: imageSize = " + imageSize.toString());
                // horizontal field of view of the selected lens
                float hFOV;
                Timber.e("Total RAM" + String.valueOf(AndroidDeviceUtilities.getAvailableRAM(UHandheldCameraActivity.this)));
                // The horizontal field of view depends on the lens and is passed to both the
                // viewer and the TextureManager.
                if (lenset().isLensTypeLGWide()) {
                    hFOV = 100.35f;
                } else if (lenset().getLastLensValue()==LenSet.HH_FISHEYE_150||lenset().getLastLensValue()==LenSet.R_FISHEYE_150) {
                    hFOV = 112.33f;
                } else if (lenset().getLastLensValue() == LenSet.HH_FISHEYE_120 || lenset().getLastLensValue() == LenSet.R_FISHEYE_120) {
                    hFOV = 97.33f;
                } else {
                    hFOV = 65.81f;
                }
                glViewer.setPreviewSize(previewSize, hFOV);

                // Any earlier Handheld session is cancelled before it is replaced, so two sessions
                // never run at once.
                if (handheld != null)
                    handheld.cancelCapture();
                handheld = new Handheld();
                handheld.setOnAddShotListener(onAddShotListener);

                File folder = new File(getApplicationContext().getExternalFilesDir(null), "HH_Shots");

                // The path is set only when the folder could be emptied or created; otherwise
                // filePathForTemp keeps its previous value.
                if (FileUtil.makeEmptyFolder(folder)) {
                    filePathForTemp = folder.getAbsolutePath();
                }
                handheld.configure(true, true, filePathForTemp);
                // initialize returns the number of shots for the full circle, which becomes the
                // camera's maximum and the viewer's step angle: for example, 12 shots give 30
                // degrees per step.
                int numberOfImages = handheld.initialize(getApplicationContext(), myDB().getCalParams(),
                        imageSize.getWidth(), imageSize.getHeight(), lenset().getLastLensValue());

                // One extra slot, so every image id from 0 to numberOfImages is a valid index.
                sensorDataList = new SensorData[numberOfImages+1];

                uCamera.setMaxNumberOfPhotos(numberOfImages);
                glViewer.setStepAngle(360f/numberOfImages);
                ui().setMaxShots(uCamera.getMaxNumberOfPhotos());

                refreshUI();

                Timber.e("UCamera: onInit"+String.valueOf(uCamera.getMaxNumberOfPhotos()));
                textureManager = new TextureManager(hFOV);
                glViewer.setPanoAsBitmap(textureManager.getPanoBitmap());

                stopLoading();
            }

            @Override
            public void onPreview() {

                Timber.e("UCamera: onPreview");
            }

            @Override
            public void onReady() {
                Timber.e("onReady");
                uCamera.connectCamera();
            }

            @Override
            public void onPrepared() {
                Timber.e("UCamera: onPrepared");
                takePicture();
            }

            @Override
            public void onRecordingDone() {
            }

            @Override
            public void onRecordingStarted() {
            }

            @Override
            public void onImageReady(Image image, int imgId, int deviceOrientation) {
                Timber.e("UCamera: onImageReady taken: "+uCamera.getNumberOfTakenImages());
                Timber.e("UCamera: onImageReady ready: "+imgId);
                Timber.e("UCamera: onImageReady saved: "+ui().getSavedShots());

                // Keeps the orientation recorded in onTakePicture when present; the current viewer
                // orientation is only a fallback.
                if (sensorDataList[imgId]==null) {
                    float pitch = glViewer.getPitch(), roll = glViewer.getRoll();
                    sensorDataList[imgId] = new SensorData(pitch, roll);
                }

                // The file index is the larger of the taken count and the id: for example, with 4
                // taken and id 3 the file is shot_4.jpg.
                int imgIndex = Math.max(uCamera.getNumberOfTakenImages(), imgId);
                ui().setCurrentShot(imgIndex);
                refreshUI();
                File file = new File(filePathForTemp,"shot_"+String.valueOf(imgIndex)+".jpg");
                Timber.e("file = "+file.getAbsolutePath());
                new ImageSaver(image,
                        file, new ImageSaver.OnImageSaverListener() {
                    @Override
                    public void onFailed() {
                        Timber.e("Error on Saving image");
                        onAddShotListener.onShotAdded(false);
                    }

                    @Override
                    public void onDone(Bitmap bitmap) {
                        Timber.e("Saved successfully"+file.getAbsolutePath());
                            // Viewer and view updates run on the UI thread. The image is closed
                            // only after its bitmap is added as a plane. Handheld receives the
                            // pitch negated, while the viewer gets it unchanged.
                            runOnUiThread(() -> {
                                imgTarget.setVisibility(View.GONE);
                                imgHotspot.setVisibility(View.GONE);
                                glViewer.addPlane(Math.max(uCamera.getNumberOfTakenImages(), uCamera.getNumberOfReadyImages()),
                                        sensorDataList[imgId].getPitch(), sensorDataList[imgId].getRoll(), bitmap);
                                glViewer.setPanoAsBitmap(textureManager.getPanoBitmap());

                                image.close();

                                if (handheld != null)
                                    handheld.addImageUrl(file.getAbsolutePath(), -sensorDataList[imgId].getPitch(), sensorDataList[imgId].getRoll());

                            });
                    }
                }, deviceOrientation).run();

            }

            @Override
            public void onStopTakePicture() {
                Timber.e("UCamera: onStopTakePicture");
                // The camera stopping also leads into preStitching.
                preStitching();
            }

            @Override
            public void onTakePicture(int img_Id) {
                Timber.e("UCamera: onTakePicture+ "+img_Id);
                if (img_Id == 1) {
                    glViewer.setCameraAlpha(0);
                }
                // Records orientation at the moment the shutter fires, overwriting any earlier
                // entry for this id.
                sensorDataList[img_Id] = new SensorData(glViewer.getPitch(), glViewer.getRoll());
            }

        };
    }

    /**
     * Returns without shooting unless the camera is capturing, half stitching has not begun,
     * Handheld is not processing, the saved count matches either the taken or the ready count, and
     * no earlier shot is still waiting for the viewer.
     */
    void takePicture() {
        Timber.e(TAG, "try to takePicture");
        if (uCamera!=null&&!uCamera.isCapturing()){
            Timber.e("isCapturing");
            return;
        }
        // Once the user has stopped early for half-stitching, target hits take no more shots.
        if (ui().isHalfStitching()) {
            Timber.e("isHalfStitching");
            return;
        }

        if (handheld!=null && handheld.isProcessingImage()) {
            Timber.e("isProcessingImage");
            return;
        }
        if (ui().getSavedShots()
                != uCamera.getNumberOfTakenImages() && ui().getSavedShots()!= uCamera.getNumberOfReadyImages()) {
            Timber.e("getNumberOfTakenImages is not equal to saved shots");
            return;
        }
        if (ui().isWaitingForProcessing()) {
            Timber.e("isWaitingForProcessing");
            return;
        }
        // Blocks further shots until onImageLoaded clears the flag.
        ui().setWaitingForProcessing(true);
        uCamera.takePicture();
    }

    @Override
    void startTakingPhotos() {
        ui().startCapturing();
        Timber.e("startTakingPhotos: ui= "+ui().toJsonString());
        uCamera.stopTakingPhotos();
        uCamera.startTakingPhotos();
    }

    @Override
    void stopTakingPhotos(boolean forHalfStitching) {
        // Marks half stitching, which also makes takePicture refuse further target hits.
        ui().startHalfStitching();
        Timber.e("stopTakingPhotos: ui= "+ui().toJsonString());
        preStitching();
    }

    @Override
    public void refreshUI() {
        // Runs on the UI thread because it is also called from camera and viewer callbacks.
        runOnUiThread(()-> {
            super.refreshUI();
            if (ui().isPreview()) {
                captureBtn.setBackgroundResource(R.drawable.button_start_taking_photo);
                // In preview the button is usable only while the device is held vertical.
                setViewEnabled(captureBtn, ui().isVertical());
            }
            else if (ui().isCapturing()) {
                captureBtn.setBackgroundResource(R.drawable.button_on_capturing_photo);
                // While capturing the button enables after more than a ninth of the shots, using
                // integer division: with 18 maximum shots it needs shot 3; with 8 maximum, 8/9 is
                // 0, so shot 1 is enough.
                setViewEnabled(captureBtn, ui().getCurrentShot()>(ui().getMaxShots()/9));
            }
            tvMaxShots.setText(String.valueOf(ui().getMaxShots()));
            tvCurrentShot.setText(String.valueOf(ui().getCurrentShot()));
        });
    }

    void startStitching() {
        startStitching(false);
    }
    void startHalfStitching() {
        startStitching(true);
    }

    void startStitching(boolean isHalfStitching) {
        Timber.e("Handheld: onStart hald?"+isHalfStitching);
        // A new StitcherHandler is created on each call, and its result goes to onStitchingFinish.
        StitcherHandler stitcherHandler = new StitcherHandler(this, onProcessFinishedListener);

        if (isHalfStitching)
            stitcherHandler.startStitchingWithHandheldHalf();
        else
            stitcherHandler.startStitchingWithHandheld();
    }

    void onStitchingFinish(boolean is_VideoStitchingSDK, String str) {
        // When true, str is parsed as Pano JSON, tagged as handheld and sent on; otherwise str is
        // shown as an error and the activity finishes with RESULT_CANCELED.
        if (is_VideoStitchingSDK) {
            Timber.e("Handheld: onFinished "+str);
            Pano pano = GSON.instance().fromJson(str, Pano.class);
            pano.setCameraType(ECamera.BY_HAND);
            sendStitchedResult(pano);
        }
        else {
            runOnUiThread(() -> {
                Toast.makeText(getApplicationContext(), "Error: " + str, Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED, getIntent());
                finish();
            });
        }
    }

    void preStitching() {
        Timber.e("preStitching");
        showLoading(true);
        // Stitching starts here only if every taken shot is already saved; otherwise onShotAdded
        // starts it when the last save completes.
        if (ui().isHalfStitching() && ui().getSavedShots() == uCamera.getNumberOfTakenImages())
            startHalfStitching();
    }

    void startRotatorActivity() {
        startLoading();
        // Finishes with RESULT_OK and the action "switch2Rotator" on the activity's own intent;
        // the slide transition is applied after finish.
        getIntent().setAction("switch2Rotator");
        setResult(RESULT_OK, getIntent());
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
