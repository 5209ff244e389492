/*
 * Runs a capture session with a spherical camera reached over Wi-Fi, driven entirely by callbacks
 * from OSCTaskController. onCreate builds the controller and calls connect(), onConnect starts the
 * preview, and the shot buttons lead to takePicture or takePictureAgain. In single mode the
 * picture is downloaded after the shot, and onDownloadComplete saves it and returns one Pano. In
 * batch mode each shot's camera file id is collected, and finishing downloads the ids one at a
 * time, with panos.size() serving as both the count done and the next index. The live preview is
 * read on its own thread, which stops once previewStream no longer holds its stream.
 */
package io.almetec.android.sdk.camera.ocamera.osc;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import io.almetec.android.sdk.R;
import io.almetec.android.sdk.camera.ocamera.Constants;
import io.almetec.android.sdk.camera.ocamera.ECamera;
import io.almetec.android.sdk.camera.ocamera.osc.network.HttpConnector.ShootResult;
import io.almetec.android.sdk.camera.ocamera.osc.network.ImageData;
import io.almetec.android.sdk.camera.ocamera.osc.view.MJpegInputStream;
import io.almetec.android.sdk.camera.ocamera.osc.view.ThetaItem;
import io.almetec.android.sdk.main.service.model.ManyPano;
import io.almetec.android.sdk.main.service.model.Pano;
import io.almetec.android.sdk.main.ui.BaseActivity;
import io.almetec.android.sdk.main.ui.CreatePanoActivity;
import io.almetec.android.sdk.main.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import timber.log.Timber;

/**
 * Capture screen of the OSC Wi-Fi cameras (Theta, original Gear 360, LG 360, Insta360): connects,
 * shows the live preview and takes pictures through OSCTaskController. One shot is downloaded and
 * returned as a Pano. With EXTRA_CAPTURING_MODE in the launch intent several shots are taken and,
 * on finish, all downloaded and returned as a ManyPano.
 */
public class CaptureMoreActivity extends BaseActivity implements OSCTaskController.OnCameraStateListener {

    /**
     * Intent extra holding an ECamera type; when it is absent the camera is treated as
     * ECamera.THETA.
     */
    public static final String EXTRA_CAMERA_TYPE = "EXTRA_CAMERA_TYPE";

    private int cameraType;
    /**
     * True whenever the launch intent has the capturing-mode extra, whatever its value. It picks
     * the controller constructor, the button layout, the download path and the shape of the
     * result.
     */
    private boolean batchMode;
    private String tourId;
    private OSCTaskController controller;
    /**
     * Set by onConnect and cleared by onPreConnect; onResume and onDownloadFailed restart the
     * preview only while it is true.
     */
    private boolean connected;

    private ImageView livePreview;
    private View waitingView;
    private TextView statusText;
    private ImageButton btnShot;
    private View captureLayout;
    private Button btnCaptureAgain;
    private Button btnFinish;
    private ProgressDialog downloadDialog;

    /**
     * The stream the preview thread draws; clearing it tells that thread to stop.
     */
    private volatile MJpegInputStream previewStream;
    /**
     * Camera file ids of the batch shots, in shot order and without duplicates; while it is empty
     * the next shot is a first one.
     */
    private final ArrayList<String> capturedFileIds = new ArrayList<>();
    /**
     * Saved batch pictures: entry i comes from capturedFileIds entry i, so its size is also the
     * index of the next file to download.
     */
    private final ArrayList<Pano> panos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_capture_more);

        cameraType = getIntent().getIntExtra(EXTRA_CAMERA_TYPE, ECamera.THETA);
        batchMode = getIntent().hasExtra(CreatePanoActivity.EXTRA_CAPTURING_MODE);
        tourId = getIntent().getStringExtra(CreatePanoActivity.EXTRA_MSG_TOUR_ID);

        livePreview = findViewById(R.id.live_preview);
        waitingView = findViewById(R.id.lay_preview_waiting);
        statusText = findViewById(R.id.camera_status_text);
        btnShot = findViewById(R.id.capture_btn);
        captureLayout = findViewById(R.id.capture_layout);
        btnCaptureAgain = findViewById(R.id.capture_again);
        btnFinish = findViewById(R.id.finish_capture);

        btnShot.setOnClickListener(v -> shoot());
        btnCaptureAgain.setOnClickListener(v -> shoot());
        btnFinish.setOnClickListener(v -> finishCapture());
        findViewById(R.id.imgBtnClose).setOnClickListener(v -> onBackPressed());

        // Single mode names OSCMode.CaptureMode explicitly, while batch mode uses the two-argument
        // constructor.
        controller = batchMode
                ? new OSCTaskController(this, cameraType)
                : new OSCTaskController(this, cameraType, OSCTaskController.OSCMode.CaptureMode);
        // Buttons stay disabled until onConnect enables them.
        refreshUI(false);
        controller.connect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // btnShot's enabled state doubles as an idle flag, because refreshUI(false) runs while
        // connecting, shooting and downloading; the preview therefore comes back only when none of
        // those is under way.
        if (connected && btnShot.isEnabled()) {
            controller.startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopPreview();
    }

    @Override
    public void onBackPressed() {
        // A shot still in progress is cancelled and the preview thread released before the
        // activity closes.
        controller.cancelShooting();
        stopPreview();
        super.onBackPressed();
    }

    /**
     * The first shot of a batch shows the take-another and finish buttons in place of the shot
     * button.
     */
    private void refreshUI(boolean enabled) {
        // Example: batch mode with 2 shots gives many = true, which hides btnShot, shows the
        // again/finish pair and sets the text for 2 shots. Single mode, or a batch with no shots
        // yet, keeps only btnShot.
        boolean many = batchMode && !capturedFileIds.isEmpty();
        btnShot.setVisibility(many ? View.GONE : View.VISIBLE);
        captureLayout.setVisibility(many ? View.VISIBLE : View.GONE);
        btnShot.setEnabled(enabled);
        btnCaptureAgain.setEnabled(enabled);
        btnFinish.setEnabled(enabled);
        if (many) {
            statusText.setText(getString(R.string.osc_shots_taken, capturedFileIds.size()));
        }
    }

    private void showWaiting(int messageId) {
        waitingView.setVisibility(View.VISIBLE);
        statusText.setText(messageId);
    }

    private void hideWaiting() {
        waitingView.setVisibility(View.GONE);
        statusText.setText("");
    }

    /**
     * The preview is stopped before every shot. The first shot of a session uses takePicture and
     * each later one uses takePictureAgain.
     */
    private void shoot() {
        stopPreview();
        if (capturedFileIds.isEmpty()) {
            controller.takePicture();
        } else {
            controller.takePictureAgain();
        }
    }

    /**
     * Finishing with nothing captured only shows a hint and changes no state.
     */
    private void finishCapture() {
        if (capturedFileIds.isEmpty()) {
            Toast.makeText(this, getString(R.string.first_capture), Toast.LENGTH_SHORT).show();
            return;
        }
        stopPreview();
        refreshUI(false);
        // Pictures that arrived before an earlier failed attempt are kept.
        downloadNext();
    }

    /**
     * Precondition: panos is shorter than capturedFileIds. With 3 ids and 1 saved pano, index is
     * 1, so the second id is requested with file index 1; onDownloadOneComplete calls this again
     * until every id is saved.
     */
    private void downloadNext() {
        int index = panos.size();
        controller.downloadPictures(capturedFileIds.get(index), index);
    }

    private void stopPreview() {
        controller.stopPreview();
        // Clearing the field ends the preview thread's loop at its next frame check.
        previewStream = null;
    }

    private void showPreview(MJpegInputStream stream) {
        // Set before the thread starts, so the loop's first comparison holds.
        previewStream = stream;
        new Thread(() -> {
            try {
                Bitmap frame;
                // Compares with this thread's own stream, so stopPreview or a newer showPreview
                // ends the loop; a null frame means the stream ended.
                while (previewStream == stream && (frame = stream.readMJpegFrame()) != null) {
                    // Effectively final copy that the UI-thread lambda can capture.
                    Bitmap shown = frame;
                    runOnUiThread(() -> livePreview.setImageBitmap(shown));
                }
            } catch (IOException e) {
                Timber.e("live preview ended: " + e);
            } finally {
                try {
                    // Each thread closes its own stream, however the loop ended.
                    stream.close();
                } catch (IOException e) {
                    Timber.e(e);
                }
            }
        }).start();
    }

    /**
     * @return the saved file's path, or null when it could not be written
     */
    private String saveImage(ImageData data, ThetaItem item) {
        // When the camera gave no name, the last path segment of the file id is used; for example,
        // an id ending in /100/IMG_1.JPG gives IMG_1.JPG.
        String name = TextUtils.isEmpty(item.getFileName()) ? new File(item.getFileId()).getName() : item.getFileName();
        return FileUtil.saveFileToPublicExternal(this, Environment.DIRECTORY_PICTURES, Constants.DIR_NAME, name, data.getRawData());
    }

    private Pano newPano(String path) {
        Pano pano = new Pano(path);
        pano.setCameraType(cameraType);
        return pano;
    }

    private void dismissDownloadDialog() {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
    }

    private void sendStitchedResult(Pano pano) {
        dismissDownloadDialog();
        // The result travels on the launch intent, which is handed back as the result data.
        getIntent().putExtra(CreatePanoActivity.EXTRA_PANO_JSON, pano);
        setResult(RESULT_OK, getIntent());
        finish();
    }

    private void sendImages() {
        dismissDownloadDialog();
        ManyPano manyPano = new ManyPano();
        manyPano.setImages(panos);
        getIntent().putExtra(CreatePanoActivity.EXTRA_MSG_IMAGES, manyPano);
        // Marks the result as a batch by setting the capturing-mode extra to
        // REQUEST_CODE_CAPTURE_MANY.
        getIntent().putExtra(CreatePanoActivity.EXTRA_CAPTURING_MODE, CreatePanoActivity.REQUEST_CODE_CAPTURE_MANY);
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void onPreConnect() {
        connected = false;
        refreshUI(false);
        showWaiting(R.string.connecting);
    }

    @Override
    public void onConnect(String result) {
        connected = true;
        hideWaiting();
        refreshUI(true);
        controller.startPreview();
    }

    @Override
    public void onConnectionError() {
        hideWaiting();
        // No dialog is shown to an activity that is already closing.
        if (isFinishing()) {
            return;
        }
        // Not cancelable, so the user must either retry connect() or close the screen.
        new AlertDialog.Builder(this)
                .setMessage(R.string.device_connection_failed)
                .setCancelable(false)
                .setPositiveButton(R.string.sdk_try_again, (dialog, which) -> controller.connect())
                .setNegativeButton(R.string.sdk_action_close, (dialog, which) -> onBackPressed())
                .show();
    }

    @Override
    public void onCaptureStart() {
        refreshUI(false);
        showWaiting(R.string.processing);
    }

    @Override
    public void onCaptureFailed(ShootResult fail) {
        // Wrapped in runOnUiThread so the views are touched on the UI thread, whichever thread
        // reports the failure.
        runOnUiThread(() -> {
            hideWaiting();
            refreshUI(true);
            // Full storage and a busy camera keep the connection and resume the preview; any other
            // failure, disconnection included, reconnects from scratch.
            if (fail == ShootResult.FAIL_STORE_FULL) {
                Toast.makeText(this, R.string.osc_storage_full, Toast.LENGTH_LONG).show();
                controller.startPreview();
            } else if (fail == ShootResult.FAIL_DEVICE_BUSY) {
                Toast.makeText(this, R.string.osc_device_busy, Toast.LENGTH_LONG).show();
                controller.startPreview();
            } else {
                Toast.makeText(this, R.string.camera_disconnected, Toast.LENGTH_LONG).show();
                controller.connect();
            }
        });
    }

    @Override
    public void onCaptureComplete() {
        // The controller fetches the picture next; the download callbacks take over.
        runOnUiThread(() -> showWaiting(R.string.copy_file));
    }

    @Override
    public void onCaptureManyComplete(String latestCapturedFileId) {
        runOnUiThread(() -> {
            // A shot may be reported more than once.
            if (latestCapturedFileId == null || capturedFileIds.contains(latestCapturedFileId)) {
                return;
            }
            // Stored before refreshUI, which then counts this shot and, on the first one, swaps in
            // the again/finish buttons.
            capturedFileIds.add(latestCapturedFileId);
            hideWaiting();
            refreshUI(true);
            controller.startPreview();
        });
    }

    @Override
    public void onPreDownload() {
        hideWaiting();
        // One dialog is created and then reused for every file of a batch.
        if (downloadDialog == null) {
            downloadDialog = new ProgressDialog(this);
            downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downloadDialog.setCancelable(false);
            downloadDialog.setMax(100);
        }
        // In batch mode the message shows saved against total; for example, the second of 3 files
        // reads 1 and 3.
        downloadDialog.setMessage(batchMode
                ? getString(R.string.downloaded, panos.size(), capturedFileIds.size())
                : getString(R.string.download_images));
        // Progress is reset for each file because the dialog is reused.
        downloadDialog.setProgress(0);
        downloadDialog.show();
    }

    @Override
    public void onDownload(int percent) {
        if (downloadDialog != null) {
            // Percent is on the 0–100 scale set by setMax(100).
            downloadDialog.setProgress(percent);
        }
    }

    @Override
    public void onDownloadComplete(ImageData rawData, ThetaItem nextItem) {
        String path = saveImage(rawData, nextItem);
        // A file that could not be written takes the same path as a failed download.
        if (path == null) {
            onDownloadFailed();
            return;
        }
        sendStitchedResult(newPano(path));
    }

    @Override
    public void onDownloadOneComplete(ImageData rawData, ThetaItem nextItem, int fileIndex) {
        String path = saveImage(rawData, nextItem);
        if (path == null) {
            onDownloadFailed();
            return;
        }
        Pano pano = newPano(path);
        pano.setTourId(tourId);
        pano.setDeviceFileId(nextItem.getFileId());
        // setFileId takes the download index, while the camera's own id goes to setDeviceFileId.
        pano.setFileId(fileIndex);
        pano.setSaved(true);
        panos.add(pano);
        // With 3 shots, the saves of the first and second files start the next download, and the
        // third save returns the batch.
        if (panos.size() < capturedFileIds.size()) {
            downloadNext();
        } else {
            sendImages();
        }
    }

    @Override
    public void onDownloadFailed() {
        runOnUiThread(() -> {
            dismissDownloadDialog();
            hideWaiting();
            Toast.makeText(this, R.string.copy_failed, Toast.LENGTH_LONG).show();
            // Buttons come back so the user can shoot more or press finish again.
            refreshUI(true);
            if (connected) {
                controller.startPreview();
            }
        });
    }

    @Override
    public void onPrePreviewStart() {
    }

    @Override
    public void onPreviewStart(MJpegInputStream stream) {
        showPreview(stream);
    }
}
