/*
 * Records one video with a UCamera and returns its file path to the caller. init sets a
 * full-screen layout and builds the camera; UCamera then drives the flow through
 * cameraEventListener: ready leads to connecting, opened puts the UI in pre-recording, a capture
 * tap starts recording, a second tap stops it, and the done event hands the file back through
 * sendResult, which finishes the activity.
 */
package io.almetec.android.sdk.main.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.OnClick;

import io.almetec.android.sdk.R;
import io.almetec.android.sdk.camera.ucamera.UCamera;
import io.almetec.android.sdk.camera.ucamera.UCameraEventListener;
import io.almetec.android.sdk.main.util.FileUtil;
import io.almetec.android.sdk.str.LenSet;

import java.io.File;

import timber.log.Timber;

public class VideoRecorderActivity extends BaseCameraActivity {

  /**
   * Intent extra key under which sendResult returns the absolute path of the recorded file.
   */
  public static final String EXTRA_VIDEO_FILE_PATH = "EXTRA_VIDEO_FILE_PATH";
  public static final int REQUEST_CODE_VIDEO_RECORDING = 100;
  private String filePath;

  /**
   * Callbacks from UCamera; each UI state change is followed by refreshUI, which moves its work
   * onto the UI thread.
   */
  UCameraEventListener cameraEventListener = new UCameraEventListener() {
    @Override
    public void onReady() {
      uCamera.connectCamera();
    }

    @Override
    public void onOpened(Size previewSize, Size imageSize) {
      Timber.e("UCamera: onOpened: previewSize = " + previewSize.toString());
      Timber.e("UCamera: onOpened: imageSize = " + imageSize.toString());

      // Only once the camera has opened does the UI enter pre-recording, the state onCaptureClick
      // needs before it will start a recording.
      ui().startPreRecording();
      refreshUI();
      showLoading(false);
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
      Log.e(TAG, "Video recording is done");
      sendResult();
    }

  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    init();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    View decorView = getWindow().getDecorView();
    // Immersive flags are set again each time focus returns, as the system can clear them while
    // the window is not focused.
    if (hasFocus) {
      decorView.setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_FULLSCREEN
        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
      );
    }
  }

  @OnClick(R.id.capture_btn)
  void onCaptureClick() {
    // A tap in any other UI state starts or stops nothing and only refreshes.
    if (ui().isPreRecording()) {
      startRecordingVideo();
    } else if (ui().isRecording()) {
      stopRecordingVideo();
    }
    refreshUI();
  }

  @Override
  public void refreshUI() {
    // runOnUiThread lets camera callbacks call this from any thread; on the UI thread it runs at
    // once.
    runOnUiThread(() -> {
      super.refreshUI();

      if (ui().isPreRecording()) {
        captureBtn.setBackgroundResource(R.drawable.button_start_video_record);
      } else if (ui().isRecording()) {
        captureBtn.setBackgroundResource(R.drawable.button_stop_video_record);
      }
    });
  }

  void stopRecordingVideo() {
    uCamera.stopRecording();
  }

  void startRecordingVideo() {
    postFolder = FileUtil.makeExternalFolder("AlmeTec/video");
    // The name is the current time in whole seconds, e.g. 1234567 ms gives 1234.mp4 inside the
    // AlmeTec/video folder.
    filePath = new File(postFolder + "/" + System.currentTimeMillis() / 1000 + ".mp4").getAbsolutePath();
    uCamera.startRecordingVideo(filePath);
  }

  void init() {
    // Window features must be requested before setContentView, otherwise Android throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(
      WindowManager.LayoutParams.FLAG_FULLSCREEN,
      WindowManager.LayoutParams.FLAG_FULLSCREEN);

    setContentView(R.layout.activity_video_recorder);

    initForSwitchingLens(LenSet.R_FISHEYE_150);
  }


  @Override
  protected void initForSwitchingLens(int lensId) {
    // Any previous camera is stopped before a new one is built on mTexture, so switching does not
    // leave the old instance running.
    if (uCamera != null) {
      uCamera.stopCamera();
    }

    uCamera = new UCamera(this, mTexture, cameraEventListener);
    uCamera.enableSound(false);
    uCamera.prepareCamera();
  }

  @Override
  void setStitcherEventListener() {

  }

  @Override
  void startTakingPhotos() {

  }

  @Override
  void stopTakingPhotos(boolean aborted) {

  }

  /**
   * Reached from onRecordingDone, so filePath is expected to have been set by startRecordingVideo;
   * the file is announced to the media scanner and its path added to the launching intent, which
   * is returned with RESULT_OK.
   */
  void sendResult() {
    Intent intent = getIntent();
    File file = new File(filePath);
    FileUtil.notifyMediaStoreScanner(file, getApplicationContext());
    intent.putExtra(EXTRA_VIDEO_FILE_PATH, file.getAbsolutePath());
    setResult(RESULT_OK, intent);
    finish();
  }
}
