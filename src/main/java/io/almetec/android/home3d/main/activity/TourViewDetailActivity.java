/*
 * Shows one tour's detail screen and lets the user preview, download, clear, sync, share, copy or
 * delete it. The tour passed in the intent is only used for its id; onCreate reloads the tour, and
 * buildUI sets the labels from whether the tour's project folder exists on external storage.
 * Bottom-menu actions post MessageEvents on the default EventBus, and onDeleteTour turns them back
 * into calls here. Download and delete requests are answered through TourFileEvent and
 * DeleteTourEvent, and Download events drive the progress bar. The flags isPreDownload and
 * isDeleteProject record which request to retry once onTokenRefreshed reports a refreshed token.
 */
package io.almetec.android.home3d.main.activity;

import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.ClipboardManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.main.AlmeTecApplication;
import io.almetec.android.home3d.main.eventbus.MessageEvent;
import io.almetec.android.home3d.main.eventbus.TokenEvent;
import io.almetec.android.home3d.main.eventbus.TourEvent;
import io.almetec.android.home3d.main.eventbus.TourFileEvent;
import io.almetec.android.home3d.main.http.api.TourFileService;
import io.almetec.android.home3d.main.http.api.TourService;
import io.almetec.android.home3d.main.mainpage.MainPageFragment;
import io.almetec.android.home3d.main.model.Area;
import io.almetec.android.home3d.main.model.Download;
import io.almetec.android.home3d.main.model.Scene;
import io.almetec.android.home3d.main.model.Tour;
import io.almetec.android.home3d.main.model.TourFile;
import io.almetec.android.home3d.main.model.User;
import io.almetec.android.home3d.main.service.DownloadService;
import io.almetec.android.home3d.main.service.calibration_firebase.CalibrationfirebaseService;
import io.almetec.android.home3d.main.utilities.AlertDialogUtility;
import io.almetec.android.home3d.tourcontroller.VRPlayer.UVRPlayerActivity;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class TourViewDetailActivity extends BaseActivity {
    public static final String TAG = "TourViewDetailActivity";

    /**
     * These transition names must equal the ones launch pairs with the caller's views, or the
     * shared-element animation has no matching target.
     */
    public static final String SHARED_VIEW = "shared_view";
    public static final String SHARED_VIEW_TITLE = "shared_view_title";

    @BindView(R.id.image)
    ImageView image;

    @BindView(R.id.tv_preview)
    TextView previewLabel;

    @BindView(R.id.title_label)
    TextView titleLabel;

    @BindView(R.id.description_label)
    TextView descriptionLabel;

    @BindView(R.id.progress)
    ProgressBar progressBar;

    @BindView(R.id.progress_text)
    TextView progressText;

    /**
     * Tour shown on this screen, replaced in onCreate by the reloaded copy; almost every action
     * reads its id.
     */
    Tour mTour;

    /**
     * tourIsExist caches the last tourDownloaded result. isDeleteProject and isPreDownload mark
     * the action that onTokenRefreshed should rerun after a token refresh.
     */
    boolean tourIsExist = false, isDeleteProject = false, isTourDownload = false, isPreDownload = false;

    /**
     * Matched in onRequestPermissionsResult to resume the download after the storage permission
     * dialog.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Set true only after the user confirms the download in onTourFileEvent, and onClickLayout
     * ignores taps while it is set. startDownload, deleteTour, onTokenRefreshed and
     * extractProgress (below 100) clear it.
     */
    private boolean isDownloading = false;
    long startTime = 0;
    long finishTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour_view_detail);

        // Only the id of the serialized extra is used: the displayed tour is getTour(id) passed
        // through Tour.renew. A null result closes the screen before any view is touched.
        mTour = (Tour) getIntent().getSerializableExtra("EXTRA_SHARED_TOUR");
        mTour = Tour.renew(getTour(mTour.getId()));

        if(mTour == null) {
            Timber.e("mTour is NULL");
            finish();
            return;
        }

        ViewCompat.setTransitionName(image, SHARED_VIEW);
        ViewCompat.setTransitionName(toolbarTextView(), SHARED_VIEW_TITLE);
        getSupportActionBar().setTitle(mTour.getName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Glide.with(this).load(mTour.getThumbUrl()).error(R.mipmap.default_scene).into(image);
        buildUI();

        // The same "OnlineTour#Time" event name is passed to mixPanelTrack again in onPause.
        getApp().mixPanelDurationTrack("OnlineTour#Time");
        getApp().mixPanelTrack("OnlineTour@");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the pending-retry flags here means a token refresh that arrives after the
        // screen paused does not restart a download or delete.
        isDeleteProject = false;
        isPreDownload = false;

        getApp().mixPanelTrack("OnlineTour#Time");
    }

    /**
     * Returns true after showing a dismiss-only dialog when the app reports no connection, and
     * false otherwise. Callers return early on true.
     */
    boolean ifOffline() {
        if(!AlmeTecApplication.getInstance().isOnline()) {
            new AlertDialog.Builder(this, R.style.AppDialogTheme)
                    .setTitle(R.string.network_issue)
                    .setMessage(R.string.offline_message)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            return true;
        } else {
            return false;
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getApp().mixPanelTrack("OnlineTour@Back");
                supportFinishAfterTransition();
                return true;
            case R.id.action_more:
                getApp().mixPanelTrack("OnlineTour@ClearCache");
                // Passes the current on-disk state of the project folder, so the menu is built
                // from what exists now rather than from the cached tourIsExist.
                showBottomMenu(tourDownloaded());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tour_more_menu, menu);
        return true;
    }

    @OnClick(R.id.download_layout)
    void onClickLayout() {
        // Checks run in this order: ignore taps during a download, alert for an inactive tour,
        // stop when offline, and do nothing if the project folder already exists. Only then does
        // start run.
        if (!isDownloading) {
            if(!mTour.isActive()) {
                showInactiveAlert();
                return;
            }

            if(ifOffline()) {
                return;
            }
            tourIsExist = tourDownloaded();
            if(tourIsExist) {
                return;
            }
            start();
        }
    }

    @OnClick(R.id.preview_layout)
    void onClick() {
        // A DRAFT tour skips the active, downloaded and offline checks and goes straight to
        // UVRPlayerActivity.viewTour.
        if(!mTour.getStatus().equals("DRAFT")) {
            if(!mTour.isActive()) {
                showInactiveAlert();
                return;
            }
            // Pre-Check file is exist or not

            tourIsExist = tourDownloaded();

            if(!tourIsExist) {
                // tour is not downloaded, then offer the online preview
                if(ifOffline()) {
                    return;
                }
                // Not downloaded: the user must confirm an online preview. Yes calls viewOnline,
                // and No only records the cancel.
                new AlertDialog.Builder(this, R.style.AppDialogTheme)
                        .setTitle(R.string.preview)
                        .setMessage(R.string.download_dialog_preview_message)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> viewOnline())
                        .setNegativeButton(android.R.string.no, (dialog, which) -> {
                            getApp().mixPanelTrack("OnlineTour@OnlinePreview@Cancel");
                            dialog.dismiss();
                        }).show();
            } else {
                getApp().mixPanelTrack("OnlineTour@OfflinePreview");
                // tour is downloaded, then open the offline viewer
                Intent i = new Intent(this, WebViewer360Activity.class);
                // The false flag tells WebViewer360Activity to use the downloaded copy; viewOnline
                // passes true instead.
                i.putExtra("shared_tour", mTour);
                i.putExtra("shared_tour_online", false);
                startActivity(i);
            }

        } else {
            UVRPlayerActivity.viewTour(this);
        }
    }

    /**
     * Opens the viewer in online mode and then finishes this screen, so going back from the viewer
     * does not return here.
     */
    private void viewOnline() {
        getApp().mixPanelTrack("OnlineTour@OnlinePreview@Ok");
        Intent i = new Intent(this, WebViewer360Activity.class);
        i.putExtra("shared_tour", mTour);
        i.putExtra("shared_tour_online", true);
        startActivity(i);

        finish();
    }

    private void showInactiveAlert() {
        new AlertDialog.Builder(this, R.style.AppDialogTheme)
                .setTitle(R.string.action_alert)
                .setMessage(R.string.tour_status_inactive_alert)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss()).show();
    }

    /**
     * Resets the progress widgets to hidden and chooses the labels from disk state. It is called
     * on create and after the cache is cleared.
     */
    void buildUI() {
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        descriptionLabel.setVisibility(View.VISIBLE);
        // Pre-Check file is exist or not
        tourIsExist = tourDownloaded();
        if(tourIsExist) {
            titleLabel.setVisibility(View.GONE);
            descriptionLabel.setText(R.string.download_preview_description_downloaded);
        } else {
            titleLabel.setText(R.string.download_preview);
            titleLabel.setVisibility(View.VISIBLE);
            descriptionLabel.setText(R.string.download_preview_description);
        }
    }

    /**
     * If the storage permission is missing, the system dialog is requested, and
     * onRequestPermissionsResult calls startDownload once it is granted.
     */
    private void start() {
        if (checkPermission()) {
            startDownload();
        } else {
            requestPermission();
        }
    }

    /**
     * isPreDownload is set first, so that when the token has expired, the refresh result reaches
     * onTokenRefreshed, which calls this method again. Otherwise the download request is sent, and
     * its reply arrives as a TourFileEvent, whose handler dismisses the progress dialog shown
     * here.
     */
    private void startDownload() {
        getApp().mixPanelTrack("OnlineTour@Download#try");
        isPreDownload = true;
        isDeleteProject = false;
        isDownloading = false;
        startTime = System.currentTimeMillis();
        if(isTokenExpired()) {
            getApp().refreshToken();
        } else {
            TourFileService.getInstance().downloadRequest(mTour.getId());
            progressDialog();
            showProgress();
        }
    }

    /**
     * isDeleteProject is set before the confirmation dialog, so a token refresh triggered from the
     * Yes branch comes back through onTokenRefreshed into this method, which shows the dialog
     * again. The delete goes through TourService.update(id), answered by a DeleteTourEvent.
     */
    private void deleteTour() {
        isPreDownload = false;
        isDeleteProject = true;
        isDownloading = false;

        getApp().mixPanelTrack("OnlineTour@Delete");

        new AlertDialog.Builder(this, R.style.AppDialogTheme)
                .setTitle(getString(R.string.delete_uploaded_tour))
                .setMessage(String.format(getString(R.string.delete_uploaded_tour_dialog_message)))
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    if(mTour != null) {
                        getApp().mixPanelTrack("OnlineTour@Delete@Ok#try");
                        if(isTokenExpired()) {
                            getApp().refreshToken();
                        } else {
                            TourService.getInstance().update(mTour.getId());
                            progressDialog();
                            progressDialog.setMessage(getString(R.string.wait_progress_msg));
                            showProgress();
                        }
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.no, (dialog, which) -> {
                    getApp().mixPanelTrack("OnlineTour@Delete@Cancel");
                    dialog.dismiss();
                }).show();
    }

    /**
     * Removes the downloaded copy: the project folder plus every scene's gallery folder under the
     * same user directory. For example, the project folder is uploads/<user id>/projects/<tour id>
     * inside the public extract folder. It returns early when nothing is downloaded or no user is
     * signed in. Any exception is printed and swallowed, and the UI is then rebuilt from the new
     * disk state.
     */
    private void clearCache() {
        tourIsExist = tourDownloaded();
        if(!tourIsExist) {
            return;
        }
        try {
            User u = getApp().user();
            if (u == null) return;

            final String email = u.getId();
            final String r = getResources().getString(R.string.extract_folder_name);
            final File f_d = new File(Environment.getExternalStoragePublicDirectory(r), "uploads" + File.separator + email + File.separator + "projects" + File.separator + mTour.getId());
            if (f_d.exists()) {
                deleteRecursive(f_d);
            }

            // Gallery folders are found per scene rather than per tour, so every scene of every
            // area is visited.
            for (Area a : mTour.getAreas()) {
                for (Scene s : a.getScenes()) {
                    final String gallery = s.getGalleryId();
                    final File galleryFiles = new File(Environment.getExternalStoragePublicDirectory(r), "uploads" + File.separator + email + File.separator + "gallery" + File.separator + gallery);
                    if (galleryFiles.exists()) {
                        deleteRecursive(galleryFiles);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        tourIsExist = tourDownloaded();
        buildUI();
    }

    /**
     * An event code of 0 is shown as "tour not found". Any other code shows the success alert, and
     * its OK button removes the local JSON record keyed by the tour id as a string, closes this
     * screen and notifies MainPageFragment.
     */
    @Subscribe
    public void onTourDelete(TourEvent.DeleteTourEvent event) {
        dismissDialog();
        isDeleteProject = false;
        if(event.getCode() == 0) {
            AlertDialogUtility.showAlertDialog(this, "", getString(R.string.tour_is_not_found), getString(R.string.ok),
                    (dialog, which) -> {
                        getApp().mixPanelTrack("OnlineTour@Delete@Ok#result", false, "Tour delete request is failed.");
                        dialog.dismiss();
                    });
        } else {
            AlertDialogUtility.showAlertDialog(this, "", getString(R.string.tour_is_deleted_msg), getString(R.string.ok),
                    (dialog, which) -> {
                        dialog.dismiss();
                        if(mTour != null) {
                            jsonDB().delete(Tour.class, String.valueOf(mTour.getId()));
                            getApp().mixPanelTrack("OnlineTour@Delete@Ok#result", true, "Tour is deleted successfully.");

                            supportFinishAfterTransition();
                            MainPageFragment.notifyDataSetChanged();
                        }
                    });
        }
    }

    /**
     * A nonzero code is treated as a successful refresh and reruns the pending delete or download.
     * A zero code calls CalibrationfirebaseService.unSubscribeFirebase instead. All three flags
     * are cleared after the retry call returns, so one refresh triggers at most one retry.
     */
    @Override
    @Subscribe
    public void onTokenRefreshed(TokenEvent.TokenRefreshed event) {
        super.onTokenRefreshed(event);
        dismissDialog();
        if(event.getCode() != 0) {
            if(isDeleteProject) {
                deleteTour();
            } else if(isPreDownload) {
                startDownload();
            }
        } else {
            CalibrationfirebaseService.unSubscribeFirebase();
        }
        isDeleteProject = false;
        isPreDownload = false;
        isDownloading = false;
    }

    /**
     * A null model means the download request failed, and only a toast is shown. Otherwise, after
     * confirmation, the TourFile is handed to DownloadService under "FILE_DOWNLOAD", and the
     * progress widgets are shown. Progress then comes back as Download events.
     */
    @Subscribe
    public void onTourFileEvent(TourFileEvent event) {
        dismissDialog();
        final TourFile model = event.getModel();
        if (model == null) {
            getApp().mixPanelTrack("OnlineTour@Download#result", false, event.getMessage());
            Toast.makeText(getApplicationContext(), R.string.cannot_download_this_project, Toast.LENGTH_SHORT).show();
        } else {
            new AlertDialog.Builder(this, R.style.AppDialogTheme)
                    .setTitle(getString(R.string.downloading))
                    .setMessage(getString(R.string.download_project_message))
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        isDownloading = true;
                        Intent i = new Intent(TourViewDetailActivity.this, DownloadService.class);
                        i.putExtra("FILE_DOWNLOAD", model);
                        startService(i);
                        progressBar.setVisibility(View.VISIBLE);
                        progressText.setVisibility(View.VISIBLE);
                        descriptionLabel.setVisibility(View.GONE);
                    })
                    .setNegativeButton(android.R.string.no, (dialog, which) -> {
                        dialog.dismiss();
                        getApp().mixPanelTrack("OnlineTour@Download@Cancel");
                    }).show();
        }
    }

    /**
     * Dispatches the commands posted by the bottom menu, comparing them case-insensitively and
     * ignoring unknown messages. SYNC checks only the connection before start, so it downloads
     * again even when the project folder already exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteTour(MessageEvent event) {
        if("SYNC".equalsIgnoreCase(event.getMessage())) {
            if(!ifOffline()) {
                start();
            }
        } else if("CACHE".equalsIgnoreCase(event.getMessage())){
            clearCache();
        } else if("DELETE".equalsIgnoreCase(event.getMessage())) {
            deleteTour();
        }
    }

    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(this,WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only the first result is checked because requestPermission asks for one
                // permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDownload();
                } else {
                    Toast.makeText(getApplicationContext(),"Permission Denied, Please allow to proceed !", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Events of type TYPE_EXTRACT go to extractProgress, and every other type is treated as
     * download progress.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadProgressEvent(final Download download) {
        if(download.getType() == Download.TYPE_EXTRACT) {
            extractProgress(download);
        } else {
            downloadProgress(download);
        }
    }

    public void downloadProgress(final Download download) {
        progressBar.setProgress(download.getProgress());

        // 100 means the transfer has finished and extraction is next. Below 100, the text shows
        // the current and total sizes through the downloaded format string.
        if (download.getProgress() == 100) {
            progressBar.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(R.string.download_preview_prepare_extract);
            descriptionLabel.setVisibility(View.GONE);

            finishTime = System.currentTimeMillis();
        } else {
            titleLabel.setVisibility(View.VISIBLE);
            titleLabel.setText(getString(R.string.downloading));
            descriptionLabel.setVisibility(View.GONE);
            progressText.setText(String.format(getString(R.string.downloaded), download.getCurrentFileSize(), download.getTotalFileSize()));
        }
    }

    public void extractProgress(final Download download) {
        progressBar.setProgress(download.getProgress());

        // At 100 the screen returns to the same downloaded state buildUI shows for an existing
        // folder. Below 100, isDownloading is cleared while the extracting labels are shown.
        if (download.getProgress() == 100) {
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            titleLabel.setVisibility(View.GONE);
            descriptionLabel.setVisibility(View.VISIBLE);
            descriptionLabel.setText(R.string.download_preview_description_downloaded);
        } else {
            isDownloading = false;
            descriptionLabel.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(R.string.download_preview_extracting);
            titleLabel.setVisibility(View.VISIBLE);
            titleLabel.setText(R.string.download_preview_extracting);
        }
    }

    /**
     * Only the project folder's existence counts, not the gallery folders. For example, user id u1
     * and tour 42 give uploads/u1/projects/42 under the public extract folder. Without a signed-in
     * user the result is false.
     */
    boolean tourDownloaded() {
        User u = getApp().user();
        if (u == null) return false;

        final String email = u.getId();
        final String r = getResources().getString(R.string.extract_folder_name);
        final File f_d = new File(Environment.getExternalStoragePublicDirectory(r), "uploads" + File.separator + email + File.separator + "projects" + File.separator + mTour.getId());
        return f_d.exists();
    }

    /**
     * Pairs the caller's image and title with the same names onCreate assigns. The tour travels as
     * a Serializable extra under "EXTRA_SHARED_TOUR".
     */
    public static void launch(AppCompatActivity activity, ImageView image, TextView title, Tour tour) {
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                Pair.create(image, SHARED_VIEW),
                Pair.create(title, SHARED_VIEW_TITLE));

        Intent intent = new Intent(activity, TourViewDetailActivity.class);
        intent.putExtra("EXTRA_SHARED_TOUR", tour);
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }
    // Copy
    public void copyToClipboard(String text) {
        // Below Honeycomb the older android.text.ClipboardManager takes plain text. Otherwise a
        // ClipData is used, labeled with the "copied" string. The toast is shown either way.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(getString(R.string.copied), text);
            clipboard.setPrimaryClip(clip);
        }
        Toast.makeText(getApplicationContext(), getString(R.string.copied), Toast.LENGTH_SHORT).show();
    }

    void showBottomMenu(boolean tourExist) {

        // CACHE (after its own confirmation), SYNC and DELETE are posted as MessageEvents and
        // handled in onDeleteTour. Share and copy are handled directly in these callbacks.
        TourBottomMenu bottomMenu = new TourBottomMenu();
        bottomMenu.setTourExist(tourExist);
        bottomMenu.setOnBottomMenuClickListener(new TourBottomMenu.OnBottomMenuClickListener() {
            @Override
            public void onCache() {
                new AlertDialog.Builder(TourViewDetailActivity.this, R.style.AppDialogTheme)
                        .setTitle(getString(R.string.action_cache))
                        .setMessage(R.string.clear_tour_cache_dialog_msg)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            MessageEvent event = new MessageEvent();
                            event.setMessage("CACHE");
                            EventBus.getDefault().post(event);

                            getApp().mixPanelTrack("OnlineTour@ClearCache@Ok");
                        })
                        .setNegativeButton(android.R.string.no, (dialog, which) -> {
                            getApp().mixPanelTrack("OnlineTour@ClearCache@Cancel");
                        }).show();
            }

            @Override
            public void onSync() {
                MessageEvent event = new MessageEvent();
                event.setMessage("SYNC");
                EventBus.getDefault().post(event);
            }

            @Override
            public void onShare() {
                getApp().mixPanelTrack("OnlineTour@Share");

                // The tour link is built from the tour id, with a lang query added when the app
                // reports Korean. onCopy builds it the same way.
                String url = "https://viewer.tours.example/tour/" + mTour.getId();
                if(AlmeTecApplication.isKorean()) {
                    url += "?lang=ko";
                }

                final String text = getString(R.string.share_tour_text, url);
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_tour_title));
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(sendIntent, "Share via"));
            }

            @Override
            public void onCopy() {
                String url = "https://viewer.tours.example/tour/" + mTour.getId();
                if(AlmeTecApplication.isKorean()) {
                    url += "?lang=ko";
                }

                final String text = getString(R.string.copy_tour_url, url);
                copyToClipboard(text);
            }

            @Override
            public void onDelete() {
                MessageEvent event = new MessageEvent();
                event.setMessage("DELETE");
                EventBus.getDefault().post(event);
            }
        });
        bottomMenu.show(getSupportFragmentManager(), bottomMenu.getTag());
    }
}
