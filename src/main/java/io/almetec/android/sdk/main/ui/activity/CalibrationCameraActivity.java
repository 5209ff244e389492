/*
 * Runs a calibration capture session: it takes up to nine shots in a rotate-then-shoot cycle,
 * saves each image into a fresh session folder, and returns the shot files to the caller as the
 * activity result. onCreate builds a UCamera through initForSwitchingLens, and the UCamera reports
 * back through cameraEventListener. onReady connects the camera, and onOpened creates the folder
 * and sets the shot limit. onPrepared and onTakePicture each request a rotation, and
 * onRotationDone leads to takePicture. onImageReady saves the image and records its path in files,
 * and the ninth recorded path ends the activity. numberOfSavedImages, files and filePathForTemp
 * are shared between the camera callbacks and the save callbacks.
 */
package io.almetec.android.sdk.main.ui.activity;

import android.graphics.Bitmap;
import android.media.Image;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import io.almetec.android.sdk.R;
import io.almetec.android.sdk.camera.ucamera.UCamera;
import io.almetec.android.sdk.camera.ucamera.UCameraEventListener;
import io.almetec.android.sdk.main.util.FileUtil;
import io.almetec.android.sdk.main.util.ImageSaver;
import io.almetec.android.sdk.str.LenSet;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

import javax.annotation.Nullable;

public class CalibrationCameraActivity extends CoreBleCameraActivity {
    /**
     * The result's shot files (HashMap of shot number to path).
     */
    public static final String EXTRA_CALIBRATION_FILES = "EXTRA_CALIBRATION_FILES";
    /**
     * The session folder where shot_<n>.jpg files are written. It is set only in onOpened, and
     * only when both folders there are made.
     */
    String filePathForTemp;

    int numberOfSavedImages = 0;

    // calibration
    HashMap<Integer, String> files = new HashMap<>();

    /**
     * Declaring this field hides the inherited field of the same name. The subclass binding fills
     * this one from R.id.loading, while the base binding fills the inherited one from
     * coordinator_layout.
     */
    @Nullable
    @BindView(R.id.loading)
    CoordinatorLayout coordinatorLayout;

    UCameraEventListener cameraEventListener = new UCameraEventListener() {
        @Override
        public void onReady() {
            uCamera.connectCamera();
        }

        @Override
        public void onInit() {
            Log.e(TAG, "UCamera: onInit" + uCamera.getMaxNumberOfPhotos());
        }

        @Override
        public void onLensChanged(boolean hasDualCamera) {
            Log.e(TAG, "UCamera: onLensChanged: hasDualCamera = " + hasDualCamera);
            // Folds any lens value onto the matching R_ value. An unset value (-1) is treated as
            // R_NOLENS. The plain and wide variants become R_LG_WIDE when the device reports a
            // dual camera, and R_NOLENS otherwise. Example: HH_FISHEYE_120 becomes R_FISHEYE_120.
            // Any other value is kept unchanged.
            int mLensType = lenset().getLastLensValue();
            if (mLensType == -1) {
                mLensType = LenSet.R_NOLENS;
            }
            if (mLensType == LenSet.HH_NOLENS || mLensType == LenSet.HH_LG_WIDE
                    || mLensType == LenSet.R_NOLENS || mLensType == LenSet.R_LG_WIDE) {
                if (hasDualCamera) {
                    mLensType = LenSet.R_LG_WIDE;
                } else {
                    mLensType = LenSet.R_NOLENS;
                }
            } else if (mLensType == LenSet.HH_FISHEYE_120 || mLensType == LenSet.R_FISHEYE_120) {
                mLensType = LenSet.R_FISHEYE_120;
            } else if (mLensType == LenSet.HH_FISHEYE_150 || mLensType == LenSet.R_FISHEYE_150) {
                mLensType = LenSet.R_FISHEYE_150;
            }
            lenset().setLastLens(mLensType);
            ui().setLensType(mLensType);
            Log.e(TAG, "UCamera: onLensChanged: mLensType = " + mLensType);
        }

        @Override
        public void onOpened(Size previewSize, Size pictureSize) {
            Log.e(TAG, "UCamera: onOpened: previewSize = " + previewSize.toString());
            Log.e(TAG, "UCamera: onOpened: imageSize = " + pictureSize.toString());
            // Creates a CALIBRATION folder under the app's external files directory, then a
            // subfolder named from the absolute value of a random UUID's low bits, so each session
            // writes into its own folder.
            File externalFolder = new File(getApplicationContext().getExternalFilesDir(null),
                    "CALIBRATION");
            boolean folderMade = FileUtil.makeFolderIfNotExists(externalFolder);
            if (folderMade) {
                File photoFileFolder = new File(externalFolder.getAbsolutePath() + "/"
                        + Math.abs(UUID.randomUUID().getLeastSignificantBits()));
                boolean photoFileFolderMade = FileUtil.makeFolderIfNotExists(photoFileFolder);
                if (photoFileFolderMade) {
                    filePathForTemp = photoFileFolder.getAbsolutePath();
                }
            }
            Log.e(TAG, "Sending lens Type to Stitcher = " + lenset().getLastLensValue());

            // Nine shots fix two things: the files.size() == 9 check that ends the session, and
            // the 360 / 9 = 40 degree step used by rotateCommand.
            uCamera.setMaxNumberOfPhotos(9);
            tvMaxShots.setText(String.valueOf(uCamera.getMaxNumberOfPhotos()));
        }

        @Override
        public void onError() {
            Log.e(TAG, "UCamera: onError");
        }

        @Override
        public void onImageReady(final Image image, int index, int orientation) {
            Log.e(TAG, "UCamera: onImageReady taken: " + uCamera.getNumberOfTakenImages());
            Log.e(TAG, "UCamera: onImageReady ready: " + index);
            Log.e(TAG, "UCamera: onImageReady saved: " + numberOfSavedImages);
            // Uses the larger of the taken-image count and the callback's index. For example, if 3
            // images have been taken and index is 2, the shot number is 3.
            final int shot = Math.max(uCamera.getNumberOfTakenImages(), index);
            ImageSaver mImageSaver = new ImageSaver(image,
                    new File(CalibrationCameraActivity.this.filePathForTemp,
                            "shot_" + String.valueOf(shot) + ".jpg"),
                    new ImageSaver.OnImageSaverListener() {
                        @Override
                        public void onDone(Bitmap output) {
                            // numberOfSavedImages counts images whose save has finished, whether
                            // it succeeded or failed. takePicture() waits for it to catch up
                            // before the next shot.
                            image.close();
                            numberOfSavedImages++;
                            output.recycle();
                        }

                        @Override
                        public void onFailed() {
                            numberOfSavedImages++;
                            files.remove(shot);
                        }
                    }, orientation);
            // Rebuilds the same path that was given to ImageSaver, so the recorded path matches
            // the file being written.
            String filePath = new File(CalibrationCameraActivity.this.filePathForTemp,
                    "shot_" + String.valueOf(shot) + ".jpg").getPath();
            Log.e("FilePth for local: ", filePath);
            // The path is recorded before the save runs, and onFailed removes it again. A repeated
            // shot number overwrites its entry and does not raise the count.
            files.put(shot, filePath);
            // The ninth distinct shot number sets the result and finishes the activity.
            if (files.size() == 9) {
                sendCalibrationImages(files);
            }
            // run() is called directly, so the save executes on the thread that delivered this
            // callback.
            mImageSaver.run();
            // The TextView is updated through runOnUiThread because views must be touched on the
            // UI thread.
            runOnUiThread(() -> tvCurrentShot.setText(String.valueOf(shot)));
        }

        @Override
        public void onTakePicture(int shotNumber) {
            Log.e(TAG, "UCamera: onTakePicture+ " + shotNumber);
            // After a shot, this moves on to the next rotation, continuing the rotate-then-shoot
            // cycle.
            rotateCommand();
        }

        @Override
        public void onPrepared() {
            Log.e(TAG, "UCamera: onPrepared+ ");
            // Starts the first rotation as soon as the camera is prepared.
            rotateCommand();
        }

        @Override
        public void onPreview() {
            Log.e(TAG, "UCamera: onPreview");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public void onPause() {
        Log.e(TAG, "i am onPause");
        super.onPause();
        if (uCamera != null) {
            uCamera.onPause();
        }
    }

    @OnClick(R.id.capture_btn)
    void onCaptureClick(View v) {
        Log.e(TAG, "capture_btn");
        // Stopping before starting restarts any photo sequence already in progress. Making the
        // button unclickable keeps further taps from restarting it.
        uCamera.stopTakingPhotos();
        uCamera.startTakingPhotos();
        v.setClickable(false);
    }

    void init() {
        // The window feature must be requested before setContentView, which is why these steps
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_calibrate);
        initForSwitchingLens(LenSet.R_FISHEYE_150);
    }

    @Override
    protected void initForSwitchingLens(int lensType) {
        // Records the lens, stops any existing camera, and builds a new UCamera on the bound
        // texture view with the shared listener. The new camera's callbacks then drive the session
        // from onReady onward.
        lenset().setLastLens(lensType);
        if (uCamera != null) {
            uCamera.stopCamera();
        }
        uCamera = new UCamera(this, mTexture,
                cameraEventListener);
        uCamera.prepareCamera();
    }

    void takePicture() {
        Log.e(TAG, "try to takePicture");
        // Returns early when a camera exists but is not in capture mode, so rotations outside a
        // sequence take no shot.
        if (uCamera != null && !uCamera.isCapturing()) {
            return;
        }
        // Shoots only when the saved-image count has caught up with either the taken count or the
        // ready count, so no new shot starts while a save is pending.
        if (numberOfSavedImages == uCamera.getNumberOfTakenImages()
                || numberOfSavedImages == uCamera.getNumberOfReadyImages()) {
            uCamera.takePicture();
        }
    }

    @Override
    void setStitcherEventListener() {

    }

    @Override
    void rotateCommand() {
        // With no lens, each step is 20 degrees; otherwise a full turn is divided by the shot
        // limit. With 9 shots, integer division gives 40 degrees.
        if (ui().getLensType() == LenSet.R_NOLENS) {
            rotateCommand(20);
        } else {
            rotateCommand(360 / uCamera.getMaxNumberOfPhotos());
        }
    }

    @Override
    void onRotationDone() {
        takePicture();
    }

    @Override
    void onRemoteCameraBtnClick() {
        // The remote button reuses the on-screen capture path, including disabling captureBtn.
        onCaptureClick(captureBtn);
    }

    @Override
    void onConnectionSuccess() {
        hideProgress();
        Toast.makeText(getApplicationContext(), "Connected", Toast.LENGTH_SHORT).show();
        // coordinatorLayout is this class's field bound to R.id.loading, so this hides the loading
        // overlay once the connection succeeds.
        coordinatorLayout.setVisibility(View.GONE);
    }

    @Override
    protected void stopRotating() {

        super.stopRotating();
    }

    public void sendCalibrationImages(HashMap<Integer, String> files) {
        // A null map cancels the result. Otherwise the map is attached under
        // EXTRA_CALIBRATION_FILES, which works because HashMap is Serializable. Both branches
        // finish the activity.
        if (files == null) {
            Log.e(TAG, "files is NULL");

            setResult(RESULT_CANCELED);
            finish();
        } else {
            setResult(RESULT_OK, getIntent().putExtra(EXTRA_CALIBRATION_FILES, files));
            finish();
        }
    }
}
