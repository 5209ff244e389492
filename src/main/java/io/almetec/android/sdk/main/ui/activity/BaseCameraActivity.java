/*
 * Provides the shared behaviour of full-screen capture screens. It keeps one UCamera bound to the
 * texture view and rebuilds it each time the lens setting changes. It also drives the capture
 * overlays: the external-camera menu, the loading veil, the lens warning and a single progress
 * dialog that each stitching stage replaces or updates. Subclasses supply the stitcher listener
 * hook (run in onCreate before any camera exists) and the start/stop of capture. onActivityResult
 * and sendStitchedResult both end by setting a result and finishing, so whoever launched this
 * screen receives the panorama. onResume and onPause forward to the current camera only once
 * initForSwitchingLens has built one.
 */
package io.almetec.android.sdk.main.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Optional;

import com.kyleduo.switchbutton.SwitchButton;

import io.almetec.android.sdk.R;
import io.almetec.android.sdk.camera.ocamera.ECamera;
import io.almetec.android.sdk.camera.ocamera.osc.CaptureMoreActivity;
import io.almetec.android.sdk.camera.ucamera.UCamera;
import io.almetec.android.sdk.camera.ucamera.UCameraEventListener;
import io.almetec.android.sdk.camera.ucamera.view.AutoFitTextureView;
import io.almetec.android.sdk.main.ble.BleController;
import io.almetec.android.sdk.main.service.model.Pano;
import io.almetec.android.sdk.main.service.model.UICamera;
import io.almetec.android.sdk.main.ui.BaseActivity;
import io.almetec.android.sdk.main.ui.CreatePanoActivity;
import io.almetec.android.sdk.main.util.ContentUtils;
import io.almetec.android.sdk.main.util.FileUtil;
import io.almetec.android.sdk.str.LenSet;

import java.io.File;

import javax.annotation.Nullable;

import timber.log.Timber;

public abstract class BaseCameraActivity
        extends BaseActivity {
    /**
     * Request code shared by both external-camera activities; an OK reply is passed on unchanged
     * to this screen's caller in onActivityResult.
     */
    public static final int REQUEST_TAKE_PANO = 104;
    /**
     * Request code for the system picker; its reply is resolved to a local file path and returned
     * as a gallery Pano.
     */
    protected static final int ACTION_REQUEST_GALLERY = 3;
    @BindView(R.id.mTexture)
    AutoFitTextureView mTexture;
    protected UCameraEventListener cameraEventListener;
    /**
     * The live camera. It is null until the first initForSwitchingLens call, and each later call
     * replaces it with a new instance.
     */
    protected UCamera uCamera;
    @Nullable
    @BindView(R.id.cameraMainLayout)
    CoordinatorLayout coordinatorLayout;
    @Nullable
    @BindView(R.id.txtFltTheta)
    TextView txtFltTheta;
    @Nullable
    @BindView(R.id.txtFltGear)
    TextView txtFltGear;
    @BindView(R.id.btnClose)
    ImageButton btnClose;
    @Nullable
    @BindView(R.id.ecameraLayout)
    LinearLayout controlPanel;
    @Nullable
    @BindView(R.id.btnGear360)
    FloatingActionButton btnGear360;
    @Nullable
    @BindView(R.id.btnRecoTheta)
    FloatingActionButton btnRecoTheta;
    @Nullable
    @BindView(R.id.almeTecLensTextView)
    TextView almeTecLensTextView;
    @Nullable
    @BindView(R.id.btnAlmeTecLens)
    SwitchButton btnAlmeTecLens;
    @Nullable
    @BindView(R.id.status_PC_battery)
    ImageView batteryStatusView;
    @Nullable
    @BindView(R.id.status_textview)
    TextView statusTextView;
    @Nullable
    @BindView(R.id.toggleButton)
    Button switcherHandheld;
    @Nullable
    @BindView(R.id.tabs)
    LinearLayout tabs;
    @Nullable
    @BindView(R.id.btnECamera)
    Button btnECamera;
    @Nullable
    @BindView(R.id.btnSelect)
    Button btnSelectFromGallery;
    /**
     * Holds the previous camera after a lens switch has stopped it.
     */
    protected UCamera oldCamera;
    /**
     * Created lazily by playFinishedVoice and released in onDestroy.
     */
    MediaPlayer mp;
    @BindView(R.id.capturebtn)
    ImageButton captureBtn;
    @BindView(R.id.firshot_txt_maxshots)
    TextView tvMaxShots;
    @BindView(R.id.firshot_txt_curshot)
    TextView tvCurrentShot;
    @BindView(R.id.loading)
    View loading;
    protected String postFolder;
    /**
     * One dialog reference shared by every stitching-stage method; dismissStitchingDialog closes
     * whichever was assigned last.
     */
    protected ProgressDialog dialog;
    private boolean hdr;
    private Animation fab_close;
    private Animation fab_open;
    /**
     * Pending "hide lens warning" task, kept so that a newer warning can cancel an older hide.
     */
    private Runnable lensRunnable;
    Handler lensHandler;

    boolean isCalibrated = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, full screen, and the display stays on for the whole capture session;
        // immersive mode is set again in onWindowFocusChanged.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initFab();
        setStitcherEventListener();
        UICamera.renewInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No camera exists until a lens has been chosen, so resuming before that connects nothing.
        if (uCamera != null) {
            uCamera.connectCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (uCamera != null) {
            uCamera.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the native player and clears the field before the activity is torn down.
        if (mp != null) {
            mp.release();
            mp = null;
        }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        View decorView = getWindow().getDecorView();
        // Applied on every focus gain, so full screen comes back after a dialog, the chooser or
        // another activity has taken focus.
        if (hasFocus) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Optional
    @OnClick(R.id.btnECamera)
    void onSelectECamera() {
        toggleECameraMenu();
    }

    @Optional
    @OnClick(R.id.btnSelect)
    void onSelectFromGallery() {
        Timber.e("Select from Gallery Button Click");
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        // The picked image comes back to onActivityResult under ACTION_REQUEST_GALLERY.
        startActivityForResult(Intent.createChooser(intent, "Select photo"), ACTION_REQUEST_GALLERY);
    }

    @OnClick(R.id.btnClose)
    void onCloseButton(View v) {
        finish();
    }

    @Optional
    @OnClick(R.id.cameraMainLayout)
    void onECameraLayoutClick() {
        // When the menu is closed the layout ends up GONE, so this tap only arrives while the menu
        // is open, and it closes it.
        toggleECameraMenu();
    }

    @Optional
    @OnClick(R.id.btnGear360)
    void onClickGear360B() {
        Intent intent = new Intent(this, Gear360Activity.class);
        intent.putExtra(CaptureMoreActivity.EXTRA_CAMERA_TYPE, ECamera.GEAR360);
        // An OK result from the external capture is relayed to this screen's caller by
        // onActivityResult.
        startActivityForResult(intent, REQUEST_TAKE_PANO);
    }

    @Optional
    @OnClick(R.id.btnRecoTheta)
    void onClickRecohTheta() {
        Intent intent = new Intent(this, CaptureMoreActivity.class);
        intent.putExtra(CaptureMoreActivity.EXTRA_CAMERA_TYPE, ECamera.THETA);
        startActivityForResult(intent, REQUEST_TAKE_PANO);
    }

    @Optional
    @OnClick(R.id.btnAlmeTecLens)
    void onSelectLensClick() {
        Timber.e("onSelectLensClick");
    }

    @Optional
    @OnCheckedChanged(R.id.btnAlmeTecLens)
    void onSelectLensClick(CompoundButton button,
                           boolean isChecked) {
        // Checked selects HH_FISHEYE_150 and unchecked selects HH_NOLENS; every change stops and
        // rebuilds the camera.
        if (isChecked) {
            initForSwitchingLens(LenSet.HH_FISHEYE_150);
        }
        else {
            initForSwitchingLens(LenSet.HH_NOLENS);
        }
    }

    public boolean isHdr() {
        // HDR is read from stored settings on every call rather than from a field, so a newly
        // built camera picks up the last saved choice.
        return myDB().IsUCameraHdrEnabled();
    }

    public void setHdr(boolean hdr) {
        myDB().putUCameraHDR(hdr);
    }

    /**
     * Same flow as the one-argument overload, except that skipHdrMode true leaves setHdrMode
     * uncalled on the new camera.
     */
    protected void initForSwitchingLens(@LenSet.LensMode int lensMode,
                                        boolean skipHdrMode) {
        // The chosen lens is recorded in the UI state and in the lens store before the camera is
        // rebuilt.
        ui().setLensType(lensMode);
        lenset().setLastLens(lensMode);
        // stop current camera
        if (uCamera != null) {
            // The old camera is stopped and kept in oldCamera; a new one is built even when the
            // lens is unchanged.
            oldCamera = uCamera;
            uCamera.stopCamera();
        }
        // create new camera
        uCamera = new UCamera(this, mTexture, cameraEventListener);
        if (!skipHdrMode) {
            uCamera.setHdrMode(isHdr());
        }
        uCamera.prepareCamera();
        if ((null != statusTextView)) {
            // The four fisheye modes (150 and 120, HH and R variants) show lens_warning_on; any
            // other mode, for example HH_NOLENS, shows lens_warning_off.
            if (lensMode == io.almetec.android.sdk.str.LenSet.HH_FISHEYE_150 || lensMode == io.almetec.android.sdk.str.LenSet.R_FISHEYE_150 ||
            lensMode == io.almetec.android.sdk.str.LenSet.HH_FISHEYE_120 || lensMode == io.almetec.android.sdk.str.LenSet.R_FISHEYE_120) {
                statusTextView.setText(R.string.lens_warning_on);
            }
            else {
                statusTextView.setText(R.string.lens_warning_off);
            }
            // Only reached when the layout has a status view. Showing is posted to the UI thread
            // because it creates a Handler and changes visibility.
            runOnUiThread(this::showLensWarning);
        }
    }
    /**
     * Stops any current camera, builds a new one on mTexture with the shared event listener,
     * applies the stored HDR setting, prepares it, then flashes the lens warning.
     */
    protected void initForSwitchingLens(@LenSet.LensMode int lensMode) {
        ui().setLensType(lensMode);
        lenset().setLastLens(lensMode);
        // stop current camera
        if (uCamera != null) {
            oldCamera = uCamera;
            uCamera.stopCamera();
        }
        // create new camera
        uCamera = new UCamera(this, mTexture, cameraEventListener);
        uCamera.setHdrMode(isHdr());
        uCamera.prepareCamera();
        if ((null != statusTextView)) {
            if (lensMode == io.almetec.android.sdk.str.LenSet.HH_FISHEYE_150 || lensMode == io.almetec.android.sdk.str.LenSet.R_FISHEYE_150 ||
                    lensMode == io.almetec.android.sdk.str.LenSet.HH_FISHEYE_120 || lensMode == io.almetec.android.sdk.str.LenSet.R_FISHEYE_120) {
                statusTextView.setText(R.string.lens_warning_on);
            }
            else {
                statusTextView.setText(R.string.lens_warning_off);
            }
            runOnUiThread(this::showLensWarning);
        }
    }

    /**
     * Shows the warning for 4000 ms. Any earlier pending hide is cancelled first, so switching at
     * t=0 s and again at t=3 s hides it at t=7 s, not at t=4 s.
     */
    void showLensWarning() {
        if (lensHandler != null && lensRunnable != null) lensHandler.removeCallbacks(lensRunnable);
        lensHandler = new Handler();
        statusTextView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE, so the surrounding layout does not shift when the warning
        // disappears.
        lensRunnable = () -> statusTextView.setVisibility(View.INVISIBLE);
        lensHandler.postDelayed(lensRunnable, 4000L);
    }

    /**
     * Loads the open and close animations once. The listener on fab_close hides the whole menu
     * layout only after the buttons have finished animating out.
     */
    private void initFab() {
        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ecamera_fab_open);
        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ecamera_fab_close);
        fab_close.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Change view visibility after animating
                coordinatorLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Uses the open flag kept in the UI state, not the views' visibility. It expects the menu
     * layout, both buttons and both labels to be bound. Closing disables the buttons at once, and
     * the layout turns GONE when fab_close ends.
     */
    public void toggleECameraMenu() {
        if (ui().isECameraMenuOpened()) {
            coordinatorLayout.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ecamera_fadeout));
            btnGear360.startAnimation(fab_close);
            btnRecoTheta.startAnimation(fab_close);
            btnGear360.setClickable(false);
            btnRecoTheta.setClickable(false);
            txtFltGear.setVisibility(View.GONE);
            txtFltTheta.setVisibility(View.GONE);
            ui().setECameraMenuOpened(false);
            Timber.e("close");
        }
        else {
            // The container is made visible before the buttons animate in; otherwise the open
            // animation would run inside a GONE parent and not be seen.
            coordinatorLayout.setVisibility(View.VISIBLE);
            btnGear360.startAnimation(fab_open);
            btnRecoTheta.startAnimation(fab_open);
            btnGear360.setClickable(true);
            btnRecoTheta.setClickable(true);
            txtFltTheta.setVisibility(View.VISIBLE);
            txtFltGear.setVisibility(View.VISIBLE);
            ui().setECameraMenuOpened(true);
            Timber.d("open");
        }
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results are ignored, except that a non-OK reply to REQUEST_DEVICE_SELECT also
        // closes this screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ACTION_REQUEST_GALLERY:
                    Uri uri = data.getData();
                    // ContentUtils may return no path, for example for an image that is not stored
                    // on the device; that case shows a toast and stays on this screen.
                    Pano result = new Pano(ContentUtils.getPath(this, uri));
                    if (TextUtils.isEmpty(result.getPath())) {
                        Toast.makeText(getApplicationContext(),
                                "Error on loading the image, please make sure the image is stored in your device!",
                                Toast.LENGTH_LONG)
                                .show();
                    }
                    else {
                        result.setCameraType(ECamera.LOCAL_GALLERY);
                        sendStitchedResult(result);
                    }
                    break;
                case REQUEST_TAKE_PANO:
                    // Forwards the external camera's reply intent to this screen's caller as it
                    // is.
                    setResult(RESULT_OK, data);
                    finish();
                    break;
            }
        }
        else if (requestCode == CreatePanoActivity.REQUEST_DEVICE_SELECT) {
            finish();
        }
    }

    public void showLoading(boolean visible) {
        // Posted to the UI thread so camera or stitcher threads can call it. The veil is white at
        // alpha 220 of 255, about 86% opaque.
        runOnUiThread(() -> {
            loading.setBackgroundColor(Color.argb(220,
                    255,
                    255,
                    255));
            loading.setVisibility(visible ? View.VISIBLE : View.GONE);
        });
    }

    public void stopLoading() {
        showLoading(false);
    }

    public void startLoading() {
        showLoading(true);
    }

    public void showPreStitchingDialog() {
        runOnUiThread(() -> {
            // Indeterminate, and it cannot be dismissed by the user. The new dialog is assigned to
            // the shared field.
            dialog = new ProgressDialog(BaseCameraActivity.this);
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setMessage(getString(R.string.preparing_to_stitch));
            dialog.show();
        });
    }

    public void showStitchingDialog() {
        runOnUiThread(() -> {
            // Closes the previous stage's dialog so that only one stitching dialog is on screen at
            // a time.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = new ProgressDialog(BaseCameraActivity.this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setMessage(getString(R.string.stitching));
            dialog.show();
        });
    }

    public void showProcessingDialog() {
        runOnUiThread(() -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = new ProgressDialog(BaseCameraActivity.this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setMessage(getString(R.string.processing));
            // The horizontal style lets refreshStitchingDialog's progress value appear as a bar;
            // ProgressDialog needs the style set before show.
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.show();
        });
    }

    /**
     * Updates the shared dialog, creating an unshown one if none exists yet. The stage keys
     * finding_seams, blending and finalizing become readable text, and any other message is shown
     * as given. For example ("blending", 40) shows "Blending" at 40.
     */
    public void refreshStitchingDialog(String message,
                                       int loadingValue) {
        runOnUiThread(() -> {
            if (dialog == null) {
                dialog = new ProgressDialog(BaseCameraActivity.this);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
            }
            dialog.setMessage(message);
            if ("finding_seams".equals(message)) {
                dialog.setMessage("Finding seams");
            }
            else if ("blending".equals(message)) {
                dialog.setMessage("Blending");
            }
            else if ("finalizing".equals(message)) {
                dialog.setMessage("Finalizing");
            }
            dialog.setProgress(loadingValue);
        });
    }

    public void dismissStitchingDialog() {
        runOnUiThread(() -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Closes the dialog first. A null result returns RESULT_CANCELED. Otherwise the Pano is added
     * to the launching intent under EXTRA_PANO_JSON and returned with RESULT_OK.
     */
    public void sendStitchedResult(Pano result) {
        dismissStitchingDialog();
        if (result == null) {
            Timber.e("result is NULL");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            // Registering the file with the media scanner may fail when the path is a remote URL
            // rather than a local file; the failure is logged and the result is still returned.
            FileUtil.notifyMediaStoreScanner(new File(result.getPath()), getApplicationContext());
        }
        catch (Exception e) {
            Timber.e("URL is from server");
            e.printStackTrace();
        }
        getIntent().putExtra(CreatePanoActivity.EXTRA_PANO_JSON, result);
        Timber.e("sendStitchedResult");
        setResult(RESULT_OK, getIntent());
        finish();
    }

    abstract void setStitcherEventListener();

    /**
     * Creates the player lazily. A stopped MediaPlayer cannot restart without preparing again, so
     * a sound that is still playing is stopped, released and recreated, and it starts over from
     * the beginning.
     */
    void playFinishedVoice() {
        if (mp == null) {
            mp = MediaPlayer.create(this, R.raw.camera_finished);
        }
        try {
            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
                mp = MediaPlayer.create(this, R.raw.camera_finished);
            }
            mp.start();
        }
        catch (Exception e) {
            Timber.e(e, "playFinishedVoice()");
        }
        // Runs even when playback threw an exception.
        BleController.getDefault().startTimer();
    }

    protected UICamera ui() {
        // Calls UICamera.newInstance on every use; all UI state in this class is read and written
        // through this call.
        return UICamera.newInstance();
    }

    abstract void startTakingPhotos();

    abstract void stopTakingPhotos(boolean force);

    /**
     * The gallery, external-camera and lens controls are enabled only in preview, and the shot
     * counters show the current and maximum counts, for example 3 of 12.
     */
    public void refreshUI() {
        runOnUiThread(() -> {
            setViewEnabled(btnSelectFromGallery, ui().isPreview());
            setViewEnabled(btnECamera, ui().isPreview());
            setViewEnabled(btnAlmeTecLens, ui().isPreview());

            tvMaxShots.setText(String.valueOf(ui().getMaxShots()));
            tvCurrentShot.setText(String.valueOf(ui().getCurrentShot()));
        });
    }

    boolean isCapturing() {
        // Returns false before any camera has been created.
        return uCamera != null && uCamera.isCapturing();
    }

    /**
     * Ignores null, so views that are absent from a layout can be passed in. It uses INVISIBLE
     * rather than GONE, so neighbouring views keep their positions.
     */
    void setViewVisible(View btn,
                        boolean b) {
        if (btn == null) {
            return;
        }
        runOnUiThread(() -> btn.setVisibility(b ? View.VISIBLE : View.INVISIBLE));
    }

    /**
     * Runs on the calling thread, unlike setViewVisible, so refreshUI calls it from inside its own
     * UI-thread block. Disabled views are dimmed to 70% alpha.
     */
    void setViewEnabled(View view,
                        boolean enabled) {
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1.0f : 0.7f);
    }
}
