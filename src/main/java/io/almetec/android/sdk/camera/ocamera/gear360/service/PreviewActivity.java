/*
 * Runs a live preview from a connected 360 camera, takes photos on it, and copies the resulting
 * files from the camera's storage into a local folder before handing them back to the launching
 * activity as its result. In single-capture mode, one shot stops the preview and four seconds
 * later lists a file from the camera and copies it, then returns the copied path as one Pano. In
 * capture-many mode, each shot appends a Pano numbered by captureNumber to fileIds, which is
 * persisted under the tour id. Finishing walks the unsaved entries one by one through getFileList,
 * copyFile and updateFileIds, then returns the whole list. Camera callbacks reach views only
 * through runOnUiThread, and two separate progress dialogs are kept: a spinner in mProgress and a
 * counting bar in dialog.
 */
package io.almetec.android.sdk.camera.ocamera.gear360.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.device.Device;
import com.samsung.android.sdk.gear360.device.FileManager;
import com.samsung.android.sdk.gear360.device.camera.Camera;
import com.samsung.android.sdk.gear360.device.camera.TimerResponseListener;
import com.samsung.android.sdk.gear360.device.data.FileInformation;
import com.samsung.android.sdk.gear360.device.data.FileListInformation;
import com.samsung.android.sdk.gear360.device.data.FileType;
import com.samsung.android.sdk.gear360.device.data.Location;

import io.almetec.android.sdk.R;
import io.almetec.android.sdk.camera.ocamera.Constants;
import io.almetec.android.sdk.camera.ocamera.ECamera;
import io.almetec.android.sdk.main.YouVRSDK;
import io.almetec.android.sdk.main.service.model.ManyPano;
import io.almetec.android.sdk.main.service.model.Pano;
import io.almetec.android.sdk.main.ui.CreatePanoActivity;
import io.almetec.android.sdk.main.util.FileUtil;
import io.almetec.android.sdk.main.util.GuideStep;
import io.almetec.android.sdk.main.view.ViewTooltip;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class PreviewActivity extends Activity {
  /**
   * Log tag used by copyFile.
   */
  private final String TAG = PreviewActivity.class.getSimpleName();
  View mProgressLayout;
  Button takePictureShotButton;
  Camera mCamera;
  /**
   * Set only after startPreview succeeds and cleared only after a stop succeeds in onPause, so
   * onPause asks to stop only a preview that is known to be running.
   */
  boolean mIsPreviewing;
  /**
   * Fetched in init and again before the single-capture listing; getFileList and copyFile both
   * call through it.
   */
  FileManager mFileManager;
  /**
   * Spinner used while copying a single capture; hideProgressDialog nulls it, so the String
   * overload of showProgressDialog replaces it instead of stacking a second one.
   */
  private ProgressDialog mProgress;
  /**
   * Horizontal bar for capture-many downloads, built once by buildDiloag and then reused; its max
   * is the number of entries and its progress is the number saved.
   */
  ProgressDialog dialog;
  /**
   * Key under which the capture list is stored and removed in the SDK database; it stays empty
   * when the intent carries no tour id.
   */
  String mTourId = "";

  private final int UI_MODE_CAPTURE_MANY = 10;
  private final int UI_MODE_CAPTURE_ONE = 11;
  /**
   * Set by refreshUI; the copy callbacks branch on it to choose between returning one Pano and
   * continuing the download loop.
   */
  int uiMode = UI_MODE_CAPTURE_ONE; // default UI is UI for Single capture

  /**
   * Advanced from CAPTURE to END when the tooltip is first shown, so the next tap on the blocker
   * hides it.
   */
  GuideStep guideStep = GuideStep.CAPTURE;
  List<FileInformation> fileList = new ArrayList<>();
  /**
   * Passed to takePhoto only by the single-capture button; its coordinates are set in init.
   */
  Location location = new Location();
  /**
   * File id that the next capture-many shot will get: it starts at 0, is restored to the stored
   * list size when an earlier list is found, and is reset on discard. With two stored entries, the
   * next capture gets id 2.
   */
  int captureNumber = 0;
  ViewTooltip viewTooltip;
  private ImageButton btnShot;
  private SurfaceView mSurfaceView;
  private SurfaceHolder mSurfaceHolder;
  private FrameLayout blockerLayout;

  /**
   * One listener shared by the blocker, the single-capture button, capture-again and finish,
   * dispatching on the clicked view's id.
   */
  View.OnClickListener onClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      if (view.getId() == R.id.blocker_layout) {
        // Because showToolTip moves the step to END on first display, a tap here after the tooltip
        // is up hides both the blocker and the tooltip.
        showToolTip(guideStep);

      } else if (view.getId() == R.id.finish_capture) {
        if (fileIds.size() > 0) {
          // The stop is only requested; the delayed download below starts whether or not this
          // callback has reported success.
          mCamera.stopPreview(new ResponseListener<Void>() {
            @Override
            public void onSucceed(Void data) {
              Timber.d("stopPreview success");
            }

            @Override
            public void onFailed(ResponseListener.ErrorCode errorCode, String message) {
              Timber.e("stopPreview failed : " + message);
              runOnUiThread(() ->Toast.makeText(getApplicationContext(), "Fail - " + (message == null ? "" : message), Toast.LENGTH_SHORT).show());
            }
          });

          new Handler().postDelayed(() -> {
            // The first unsaved entry's id becomes the start index for a one-file listing, while
            // the bar's max counts all entries, saved or not. For example, three entries with only
            // the first saved give currentFileId 1 and a max of 3.
            if(getFileId()!=null)
            {
              currentFileId = getFileId().getFileId();
              showProgressDialog(fileIds.size());
              getFileList(currentFileId,1);
            }
          }, 3000);
        } else {
          Toast.makeText(getApplicationContext(), getString(R.string.first_capture), Toast.LENGTH_SHORT).show();
        }

      } else if (view.getId() == R.id.capture_again) {
        // Capture-again passes no location. Each success stores an entry under the current
        // captureNumber and then increments it, and saveFileIds persists the list at once, so
        // captures survive a relaunch for the same tour.
        mCamera.takePhoto(new TimerResponseListener<Integer>() {
          @Override
          public void onTimerCountChanged(int count) {
            Timber.d("onTimerCountChanged. timerCount = " + count);
          }

          @Override
          public void onSucceed(Integer availableTakePhotoCount) {
            saveFileIds(captureNumber);
            captureNumber++;
          }

          @Override
          public void onFailed(ResponseListener.ErrorCode errorCode, String errorMessage) {
            runOnUiThread(() -> {
              Toast.makeText(PreviewActivity.this, PreviewActivity.this.getString(R.string.device_connection_failed), Toast.LENGTH_LONG).show();
              takePictureShotButton.setText(getResources().getString(R.string.camera_button_take_picture_shot));
            });
          }
        });
      } else if (view.getId() == R.id.capture_btn) {
              // Single capture passes the fixed location along with the shot.
              mCamera.takePhoto(new TimerResponseListener<Integer>() {
                      @Override
                      public void onTimerCountChanged(int timerCount) {
                          Timber.d("onTimerCountChanged. timerCount = " + timerCount);
                      }

                      @Override
                      public void onSucceed(Integer availableTakePhotoCount) {
                          Timber.d("mCamera.takePhoto onSucceed()");

                          // A null count skips stopping the preview and copying, and only the
                          // button label is reset below.
                          if (availableTakePhotoCount != null) {
                              Timber.d("availableTakePhotoCount = " + availableTakePhotoCount);
                              mCamera.stopPreview(new ResponseListener<Void>() {
                                  @Override
                                  public void onSucceed(Void data) {
                                      Timber.d("stopPreview success");
                                  }

                                  @Override
                                  public void onFailed(ResponseListener.ErrorCode errorCode, String message) {
                                      Timber.e("stopPreview failed - code : " + errorCode + "message : " + message);
                                      runOnUiThread(() ->Toast.makeText(getApplicationContext(), "Fail - " + (message == null ? "" : message), Toast.LENGTH_SHORT).show());
                                  }
                              });
                              showProgressDialog(getString(R.string.copy_file));
                              // After four seconds, the file manager is fetched again and the
                              // listing is requested from 0 to 1; each returned file is copied
                              // through copyAndSaveImage.
                              new Handler().postDelayed(() -> {
                                  mFileManager = YouVRSDK.sdk().getDevice().getFileManager();
                                  if (mFileManager == null) {
                                      Timber.e("no File service loaded");
                                      return;
                                  }
                                  getFileList(0, 1);
                                  Timber.e("Wait untill it changes the state");
                              }, 4 * 1000);

                          }
                          // Runs on every success, whether or not a copy was started.
                          runOnUiThread(() -> takePictureShotButton.setText(getResources().getString(R.string.camera_button_take_picture_shot)));
                      }

                      @Override
                      public void onFailed(ResponseListener.ErrorCode errorCode, String errorMessage) {
                          runOnUiThread(() -> {
                              Toast.makeText(PreviewActivity.this, PreviewActivity.this.getString(R.string.device_connection_failed), Toast.LENGTH_LONG).show();
                              takePictureShotButton.setText(getResources().getString(R.string.camera_button_take_picture_shot));
                          });
                      }
                  }, location);
          }
    }
  };

  private RelativeLayout captureLayout;
  private Button btnCaptureAgain;
  private Button btnFinish;
  ArrayList<Pano> fileIds = new ArrayList<>();
  int currentFileId = -1;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    // Title and fullscreen window features are set before setContentView, which Android requires
    // for requestWindowFeature.
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_preview);
    init();
  }

  /**
   * Either closes the guide or shows a tooltip anchored to the single-capture button. A step of
   * END hides the blocker and any tooltip. Otherwise the field step moves from CAPTURE to END, an
   * earlier tooltip is hidden so only one stays attached, and a styled TextView is shown above the
   * button without auto-hide. When that tooltip hides, the step becomes END and the database
   * records that it was shown, so init will not show the guide again.
   */
  final void showToolTip(GuideStep step) {

    if (step.getValue() == GuideStep.END.getValue()) {
      blockerLayout.setVisibility(View.GONE);
      if (viewTooltip != null)
        viewTooltip.hide();
      return;
    }
    View view = btnShot;
    String text = getString(R.string.tooltip_tap_capture);
    ViewTooltip.Position position = ViewTooltip.Position.TOP;

    if (guideStep == GuideStep.CAPTURE) {
      guideStep = GuideStep.END;
    }
    if (viewTooltip != null)
      viewTooltip.hide();
    if (view != null) {
      this.viewTooltip = new ViewTooltip(new ViewTooltip.MyContext(this), view);
    }
    TextView tv = new TextView(this);
    tv.setTextSize(16f);
    tv.setTextColor(getResources().getColor(R.color.black));
    tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    tv.setPadding(20, 20, 20, 20);
    tv.setBackground(getResources().getDrawable(R.drawable.ins_tooltip));
    tv.setText(text);
    if (this.viewTooltip != null) {
      this.viewTooltip
              .corner(30)
              .arrowHeight(60)
              .arrowWidth(4)
              .padding(2, 2, 2, 2)
              .autoHide(false, 1)
              .position(position)
              .color(getResources().getColor(R.color.toolstip_arrow_color))
              .customView(tv)
              .show();

      this.viewTooltip.onHide(v -> {
        guideStep = GuideStep.END;
        YouVRSDK.sdk().myDB().putGearTooltipShown(true);

      });
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    finish();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // If the stop fails, mIsPreviewing stays true, so a later pause asks again.
    if (mIsPreviewing) {
      mCamera.stopPreview(new ResponseListener<Void>() {
        @Override
        public void onSucceed(Void data) {
          mIsPreviewing = false;
          runOnUiThread(() -> mProgressLayout.setVisibility(View.GONE));
        }

        @Override
        public void onFailed(ResponseListener.ErrorCode errorCode, String message) {

        }
      });
    }
  }

  /**
   * Capture-many hides the single shot button and shows the layout holding capture-again and
   * finish; single mode does the reverse. The mode is stored first, so the copy callbacks see it.
   */
  private void refreshUI(int mode) {
    uiMode = mode;
    switch (mode) {
      case UI_MODE_CAPTURE_MANY:
        btnShot.setVisibility(View.GONE);
        captureLayout.setVisibility(View.VISIBLE);

        break;
      case UI_MODE_CAPTURE_ONE:
        btnShot.setVisibility(View.VISIBLE);
        captureLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Looks up the views, then finishes early when there is no device or camera. The disconnect
   * listener is registered before the camera check. If the file manager is missing, it returns
   * before any click listener or preview is set up, so the buttons stay inert. Otherwise it wires
   * the buttons and starts the preview into the surface.
   */
  private void init() {
    mProgressLayout = findViewById(R.id.lay_preview_waiting);
    mSurfaceView = findViewById(R.id.suf_videoPreview);

    blockerLayout = findViewById(R.id.blocker_layout);

    takePictureShotButton = findViewById(R.id.button_picture);
    btnShot = findViewById(R.id.capture_btn);
    btnCaptureAgain = findViewById(R.id.capture_again);
    btnFinish = findViewById(R.id.finish_capture);
    captureLayout = findViewById(R.id.capture_layout);
    location.setLatitude(37.25861);
    location.setLongitude(127.05611);

    Device device = YouVRSDK.sdk().getDevice();
    if (device == null) {
      finish();
      return;
    }

    // The listener takes no arguments; whenever it fires, it hides the waiting view, shows a toast
    // and closes the activity.
    device.addConnectionStatusListener(() -> runOnUiThread(() -> {
      mProgressLayout.setVisibility(View.GONE);
      Toast.makeText(PreviewActivity.this, PreviewActivity.this.getString(R.string.disconnected), Toast.LENGTH_LONG).show();
      finish();
    }));


    mCamera = device.getCamera();
    if (mCamera == null) {
      Timber.e("Camera service is null");
      finish();
      return;
    }

    mSurfaceHolder = mSurfaceView.getHolder();

    // Only the presence of the extra is tested; its value is never read here.
    boolean batchMode = getIntent().hasExtra(CreatePanoActivity.EXTRA_CAPTURING_MODE);
    refreshUI(batchMode ? UI_MODE_CAPTURE_MANY : UI_MODE_CAPTURE_ONE);
    // get tour-id as passed
    if (getIntent().hasExtra("EXTRA_MSG_TOUR_ID")) {
      mTourId = getIntent().getStringExtra("EXTRA_MSG_TOUR_ID");
    }
    mFileManager = YouVRSDK.sdk().getDevice().getFileManager();
    if (mFileManager == null) {
      Timber.e("No file service loaded");
      return;
    }
    if (!YouVRSDK.sdk().myDB().isGearTooltipShown()) {
      blockerLayout.setVisibility(View.VISIBLE);
      showToolTip(guideStep);
    }


    blockerLayout.setOnClickListener(onClickListener);

    btnShot.setOnClickListener(onClickListener);
    btnCaptureAgain.setOnClickListener(onClickListener);
    btnFinish.setOnClickListener(onClickListener);


    if (mCamera != null) {
      mProgressLayout.setVisibility(View.VISIBLE);
      // surface view - preview start
      mSurfaceView.setVisibility(View.VISIBLE);
      if (mCamera != null) {
        // On success in capture-many mode, the preview start also triggers the check for captures
        // left undownloaded by an earlier session of the same tour.
        mCamera.startPreview(new ResponseListener<Void>() {
          @Override
          public void onSucceed(Void data) {
            runOnUiThread(() -> {
              mIsPreviewing = true;
              mProgressLayout.setVisibility(View.GONE);
              if (uiMode == UI_MODE_CAPTURE_MANY) {
                showDownloadImagesDialog();
              }
            });
          }

          @Override
          public void onFailed(ResponseListener.ErrorCode errorCode, String message) {
            runOnUiThread(() -> mProgressLayout.setVisibility(View.GONE));
          }
        }, mSurfaceHolder.getSurface(), true);
      }
    }
  }

  /**
   * Creates the dialog only once; it is non-cancelable, so the download loop, not the user, closes
   * it.
   */
  void buildDiloag() {
    if (dialog != null) return;
    dialog = new ProgressDialog(this);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setCancelable(false);
    String message = getString(R.string.download_images);
    dialog.setMessage(message);
    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

  }

  /**
   * Posts to the UI thread so callbacks can call it, and resets max each time because the same
   * dialog is reused.
   */
  void showProgressDialog(int max) {
    runOnUiThread(() -> {
      buildDiloag();
      this.dialog.setMax(max);
      dialog.show();
    });

  }

  /**
   * Only dismisses the dialog; the object is kept, so buildDiloag will reuse it.
   */
  void dismissDialog() {
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }

  }

  /**
   * Called with the count of saved entries, so with three entries and two copied the bar shows 2
   * of 3.
   */
  void onUpdateDialog(int progress) {
    runOnUiThread(() -> dialog.setProgress(progress));

  }

  /**
   * The id is the capture counter, not an id read from the camera; the whole list is rewritten to
   * the database on each capture.
   */
  final void saveFileIds(int fileId) {
    Pano pano = new Pano();
    pano.setFileId(fileId);
    pano.setTourId(mTourId);
    pano.setCameraType(ECamera.GEAR360);
    fileIds.add(pano);
    YouVRSDK.sdk().myDB().savePanoList(fileIds);
  }

  /**
   * Marks every entry whose id matches, so duplicate ids are all marked saved with the same path,
   * and then persists the list.
   */
  final void updateFileIds(int fileId, String path) {
    for (int i = 0; i < fileIds.size(); i++) {
      if (fileId == fileIds.get(i).getFileId()) {
        fileIds.get(i).setSaved(true);
        fileIds.get(i).setPath(path);
      }
    }
    YouVRSDK.sdk().myDB().savePanoList(fileIds);
  }

  /**
   * Returns the first unsaved entry in list order, or null when all are saved or the list is
   * empty; a null result ends the download loop.
   */
  final Pano getFileId() {
    if (fileIds != null) {
      for (Pano tmp : fileIds) {
        if (!tmp.isSaved()) return tmp;
      }
    }
    return null;
  }

  /**
   * Follows the same stop-then-download path as the finish button, for the retry choice; with no
   * entries it does nothing.
   */
  private void downloadFromCamera() {
    if (fileIds.size() > 0) {
      mCamera.stopPreview(new ResponseListener<Void>() {
        @Override
        public void onSucceed(Void data) {
        }

        @Override
        public void onFailed(ResponseListener.ErrorCode errorCode, String message) {
          Timber.e("stopPreview failed : " + message);
          runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Fail - " + (message == null ? "" : message), Toast.LENGTH_SHORT).show());
        }
      });

      new Handler().postDelayed(() -> {
        if (getFileId() != null) {
          currentFileId = getFileId().getFileId();
          showProgressDialog(fileIds.size());
          getFileList(currentFileId, 1);
        }

      }, 3000);
    }
  }

  final int getNumberOfDownloadedFileSize() {
    int count = 0;

    for (Pano tmp : fileIds) {
      if (tmp.isSaved()) {
        count++;
      }
    }
    return count;
  }

  /**
   * The destination is the external folder for Constants.DIR_NAME plus the file's title, with .jpg
   * for images and .mp4 for any other type.
   */
  final void copyAndSaveImage(FileInformation fileInformation) {
    // show progress dialog for single capture
    if (uiMode == UI_MODE_CAPTURE_ONE)
      showProgressDialog(getString(R.string.copy_file));

    String path = FileUtil.makeExternalFolder(Constants.DIR_NAME);
    String title = fileInformation.getTitle();
    String ext = fileInformation.getType().equals(FileType.IMAGE) ? ".jpg" : ".mp4";
    String fileName = title + ext;
    copyFile(fileInformation.getId(), path + "/" + fileName, false);

  }

  final void getFileList(int from, int to) {
    // Replaces fileList with the returned page and copies each file; a zero returned count closes
    // both dialogs with a toast.
    mFileManager.getFileList(new ResponseListener<FileListInformation>() {
      @Override
      public void onSucceed(FileListInformation fileListInfo) {
        fileList = fileListInfo.getFileInformationList();
        if (fileListInfo.getReturnedCount() > 0) {
          for (FileInformation tmp : fileList) {
            Timber.e("Image: " + tmp.getId() + " " + tmp.getType());
            copyAndSaveImage(tmp);
          }
        } else {
          runOnUiThread(() -> {
            Toast.makeText(PreviewActivity.this, "No file exists.", Toast.LENGTH_LONG).show();
            hideProgressDialog();
            dismissDialog();
          });

        }
      }

      @Override
      public void onFailed(ResponseListener.ErrorCode errorCode, String errorMessage) {
        Timber.e("Error : " + errorCode + ", message : " + errorMessage);
        runOnUiThread(() -> {
          Toast.makeText(PreviewActivity.this, "Fail to get files information", Toast.LENGTH_LONG).show();
          hideProgressDialog();
          dismissDialog();
        });

      }
    }, from, to);
  }

  /**
   * On success, the copied path is scanned and then either returned as one Pano in single mode or,
   * in capture-many mode, recorded against currentFileId. In that mode the bar is advanced and the
   * next unsaved entry is fetched, or, when none remains, the list is sent back. Failures close
   * both dialogs and stop the chain.
   */
  private void copyFile(String fileId, final String path, boolean shouldOverwrite) {
    Log.e(TAG, "FileID: " + fileId);
    // show progress dialog for single capture
    if (uiMode == UI_MODE_CAPTURE_ONE)
      showProgressDialog(getString(R.string.copy_file));

    mFileManager.copyFile(new FileManager.CopyResponseListener<Void>() {
      @Override
      public void onProgressUpdated(int percent) {
        Timber.e(" Progress :  " + percent);
      }

      @Override
      public void onSucceed(Void result) {
        runOnUiThread(() -> {
          if (uiMode == UI_MODE_CAPTURE_ONE) {

            Toast.makeText(PreviewActivity.this, PreviewActivity.this.getString(R.string.copy_successful), Toast.LENGTH_LONG).show();
            hideProgressDialog();
          }
          // A scan failure is only printed, so the result is still delivered.
          try {
            FileUtil.scanFile(path, PreviewActivity.this);

          } catch (Exception e) {
            e.printStackTrace();
          }
          // in case onSuccess the file's path returned
          Pano pano = new Pano(path);
          if (uiMode == UI_MODE_CAPTURE_MANY) {
            updateFileIds(currentFileId, path);
            onUpdateDialog(getNumberOfDownloadedFileSize());
            if (getFileId() != null) {
              currentFileId = getFileId().getFileId();
              getFileList(currentFileId, 1);
            } else {
              sendImages();
            }
          } else
            sendStitchedResult(pano);
        });
      }

      @Override
      public void onFailed(ResponseListener.ErrorCode errorCode, String errorMessage) {
        runOnUiThread(() -> {
          Toast.makeText(PreviewActivity.this, PreviewActivity.this.getString(R.string.copy_failed), Toast.LENGTH_LONG).show();
          hideProgressDialog();
          dismissDialog();
        });
      }
    }, fileId, path, shouldOverwrite);
  }

  final void sendImages() {
    // Every entry is saved at this point, so the stored list for the tour is dropped before
    // returning; the result reuses the launching intent.
    YouVRSDK.sdk().myDB().removePanoList(mTourId);
    dismissDialog();

    Intent resultIntent = getIntent();
    ManyPano manyPano = new ManyPano();
    manyPano.setImages(fileIds);
    resultIntent.putExtra("EXTRA_MSG_IMAGES", manyPano);
    // The result goes back on the launching intent with the capture list and the capture-many mode.
    resultIntent.putExtra(CreatePanoActivity.EXTRA_CAPTURING_MODE, CreatePanoActivity.REQUEST_CODE_CAPTURE_MANY);
    setResult(Activity.RESULT_OK, resultIntent);
    finish();
  }

  public void sendStitchedResult(Pano pano) {
    // The camera type is set on the path-only Pano before it is attached under the Pano JSON key.
    pano.setCameraType(ECamera.GEAR360);
    getIntent().putExtra(CreatePanoActivity.EXTRA_PANO_JSON, pano);
    setResult(Activity.RESULT_OK, getIntent());
    finish();
  }

  public void onFileManagerClicked(View view) {
    startActivity(new Intent(this, FileManagerActivity.class));
  }

  /**
   * Loads the stored list for the tour: null becomes an empty list, and a non-empty list restores
   * captureNumber so that new captures continue the numbering. If entries count as not downloaded,
   * finish and capture-again are disabled until the user picks retry or discard in a
   * non-cancelable alert.
   */
  final void showDownloadImagesDialog() {
    if (mTourId == null) return;
    fileIds = YouVRSDK.sdk().myDB().getPanoListById(mTourId);
    if (fileIds == null) {
      fileIds = new ArrayList<>();
      return;

    } else if (fileIds.isEmpty())
      return;
    captureNumber = fileIds.size();

    if (getNumberOfNotDownloadedFiles() > 0) {
      btnFinish.setEnabled(false);
      btnCaptureAgain.setEnabled(false);
      AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_Dialog_Alert))
              .setTitle("").setMessage(getString(R.string.message_not_downloaded))
              .setCancelable(false).setPositiveButton(getString(R.string.retry_message), (dialog, which) -> {
                // Retry reloads the list and starts the download; the buttons are re-enabled at
                // once rather than when the download ends.
                fileIds = YouVRSDK.sdk().myDB().getPanoListById(mTourId);
                showProgressDialog(fileIds.size());
                downloadFromCamera();
                btnFinish.setEnabled(true);
                btnCaptureAgain.setEnabled(true);
              }).setNegativeButton(getString(R.string.discard_message), (dialog, which) -> {
                // Discard drops the stored list and restarts numbering at 0.
                dialog.dismiss();
                YouVRSDK.sdk().myDB().removePanoList(mTourId);
                fileIds = new ArrayList<>();
                captureNumber = 0;
                btnFinish.setEnabled(true);
                btnCaptureAgain.setEnabled(true);
              }).create();
      alert.setCanceledOnTouchOutside(false);
      alert.show();
    }
  }

  /**
   * Every stored entry counts as not downloaded when the first entry's camera type is GEAR360, and
   * none do otherwise; the saved flags are not consulted here.
   */
  private int getNumberOfNotDownloadedFiles() {
    if (fileIds.size() >= 1)
      return fileIds.get(0).getCameraType() == ECamera.GEAR360 ? fileIds.size() : 0;
    return 0;
  }

  protected void showProgressDialog(String message) {
    // Does nothing once the activity is finishing, and otherwise replaces any spinner already
    // shown.
    if (this.isFinishing())
        return;

    if (mProgress != null) {
    hideProgressDialog();
    }

    mProgress = new ProgressDialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
    mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    mProgress.setMessage(message);
    mProgress.setCanceledOnTouchOutside(false);
    mProgress.setCancelable(false);

    mProgress.show();
  }

  protected void hideProgressDialog() {
    // Nulling the field lets the next showProgressDialog(String) build a fresh spinner.
    if (mProgress != null) {
        mProgress.dismiss();
        mProgress = null;
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    finish();
  }
}
