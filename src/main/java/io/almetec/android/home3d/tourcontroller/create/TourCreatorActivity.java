/*
 * Edits a tour's title, description and map address, then packs the tour into a zip and uploads
 * it. The address comes from a map tap, a place search or the device's location. Each is
 * reverse-geocoded in addMarker into tourAddress and the float fields tourLatitude and
 * tourLongitude, which doNextStep writes into the tour. Uploading runs doNextStep,
 * showDialogBeforeUpload, upload, uploadConfirmDialog, uploadZipTour, copyAllImagesToSingleFolder,
 * compressAndZip and uploadTourV105 in turn; the createTour call is answered on EventBus by
 * onTourCreateEvent and then onFileUploadEvent. When offline, isUploadClicked, currentSecond,
 * connectiontimer and connectionReceiver together wait for a reconnect before upload runs, and
 * zipFile and zipFileName keep the built zip so a token refresh can resume without packing again.
 */
package io.almetec.android.home3d.tourcontroller.create;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.main.AlmeTecApplication;
import io.almetec.android.home3d.main.activity.BaseActivity;
import io.almetec.android.home3d.main.eventbus.ConnectionErrorEvent;
import io.almetec.android.home3d.main.eventbus.FileUploadEvent;
import io.almetec.android.home3d.main.eventbus.TokenEvent;
import io.almetec.android.home3d.main.eventbus.TourEvent;
import io.almetec.android.home3d.main.http.api.FileUploadService;
import io.almetec.android.home3d.main.http.api.TourService;
import io.almetec.android.home3d.main.model.ShootingPreference;
import io.almetec.android.home3d.main.model.Tag;
import io.almetec.android.home3d.main.model.Tour;
import io.almetec.android.home3d.main.model.UploadCredential;
import io.almetec.android.home3d.main.model.User;
import io.almetec.android.home3d.main.utilities.AlertDialogUtility;
import io.almetec.android.home3d.main.utilities.AsyncTaskController;
import io.almetec.android.home3d.main.utilities.FileManager;
import io.almetec.android.sdk.main.YouVRSDK;
import io.almetec.android.sdk.main.util.ConnectionManager;
import io.almetec.android.sdk.main.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import timber.log.Timber;

/**
 * Lets the user set the tour's title, description and address, then packs and uploads the tour.
 */
@RuntimePermissions
public class TourCreatorActivity extends BaseActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Request code for the Play services error dialog and for startResolutionForResult in
     * onConnectionFailed; a non-OK result for it reaches onActivityResult, which finishes the
     * activity.
     */
    private final static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    @BindView(R.id.txt_tour_address)
    TextView addressTextView;
    @BindView(R.id.address_search_layout)
    LinearLayout adressSearchLayout;
    @BindView(R.id.upload)
    Button btnUpload;
    @BindView(R.id.tour_description)
    EditText descriptionTextView;
    /**
     * Point of the first forward-geocoded match from GeocoderTask, which is passed on to
     * addMarker.
     */
    LatLng latLng;
    /**
     * Total bytes of the scene images copied for the zip. It is reset at the start of each
     * copyAllImagesToSingleFolder and checked in uploadTourV105 against the membership size limit;
     * a failed copy adds nothing.
     */
    long allScenefileSize;
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Location request timing in milliseconds, applied by startLocationUpdates.
     */
    private long UPDATE_INTERVAL = 60000;  /* 60 secs */
    private long FASTEST_INTERVAL = 5000; /* 5 secs */
    /**
     * Zoom for every camera move in addMarker. onConnected sets it to 17 for a real fix and to 5
     * for the built-in fallback point, so later taps keep whichever zoom was set last.
     */
    private float CAMERA_ZOOM = 17;
    private GoogleMap map;
    private SupportMapFragment mapFragment;
    MarkerOptions markerOptions;
    Tour mTour;
    String tourName;
    /**
     * Coordinates of the chosen address, narrowed to float. They stay 0 until a marker or a stored
     * address sets them, and doNextStep saves them into the tour, where uploadZipTour treats 0 for
     * both as no address and asks for one.
     */
    Float tourLatitude = 0f;
    Float tourLongitude = 0f;
    @BindView(R.id.tour_title)
    EditText titleTextView;


    /**
     * Holds the tour's stored address, then the last reverse-geocoded one. Once it is non-null,
     * getMyLocation stops fetching the device location.
     */
    String tourAddress;


    /**
     * True only while an upload waits for the network to return. The receiver and connectiontimer
     * act only while it is set, and each path that ends the wait clears it.
     */
    boolean isUploadClicked = false;
    /**
     * Registered in onResume and removed in onStop. On a connectivity change during a wait it ends
     * the wait: it stops the timer and either starts upload, when the app reports being online, or
     * shows the offline dialog.
     */
    BroadcastReceiver connectionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isUploadClicked) {
                if (intent != null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // The connecting progress was shown by whichever path started the wait, so it
                    // is hidden before either outcome.
                    hideProgress();
                    connectiontimer.cancel();
                    if (getApp().isOnline() && isUploadClicked) {
                        upload();
                    } else {
                        onConnectionAbsent();
                    }
                    // Cleared so that later connectivity changes, which keep arriving while the
                    // activity is resumed, start nothing.
                    isUploadClicked = false;
                }
            }
        }
    };

    public TourCreatorActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_tour);
        init();
    }

    /**
     * Needs a Tour in the EXTRA_SHARED_TOUR extra. Without it the activity ends at once with
     * RESULT_CANCELED, because every later step reads mTour.
     */
    private void init() {
        setTitle(R.string.action_title_address);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_black_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (getIntent().hasExtra("EXTRA_SHARED_TOUR")) {
            mTour = (Tour) getIntent().getSerializableExtra("EXTRA_SHARED_TOUR");
        }
        if (mTour == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The autocomplete fragment lives in the platform fragment manager, while the map below
        // lives in the support one.
        PlaceAutocompleteFragment placeAutoComplete = (PlaceAutocompleteFragment) getFragmentManager().findFragmentById(R.id.autocomplete_fragment);


        placeAutoComplete.setOnPlaceSelectedListener(placeSelectionListener);

        (placeAutoComplete.getView().findViewById(R.id.place_autocomplete_search_button)).setOnClickListener(view -> {
            (placeAutoComplete.getView().findViewById(R.id.place_autocomplete_search_input)).performClick();
        });
        // The custom layout is the visible search entry. Its click presses the fragment's search
        // button, whose listener in turn clicks the hidden input to open the place picker.
        adressSearchLayout.setOnClickListener(view -> {
            getApp().mixPanelTrack("TitleAddress@SearchAddress");
            (placeAutoComplete.getView().findViewById(R.id.place_autocomplete_search_button)).performClick();

        });

        // The fragment's own input is hidden, leaving adressSearchLayout as the only search
        // trigger the user sees.
        placeAutoComplete.getView().findViewById(R.id.place_autocomplete_search_input).setVisibility(View.GONE);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map loads asynchronously; loadMap then asks for location permission and wires the
        // tap handlers.
        if (mapFragment != null)
            mapFragment.getMapAsync(map -> loadMap(map));


        else
            Toast.makeText(getApplicationContext(), R.string.error_map, Toast.LENGTH_SHORT).show();
        titleTextView.setText(mTour.getName());


        if (TextUtils.isEmpty(mTour.getDecsription())) {
            descriptionTextView.setText("");
        } else
            descriptionTextView.setText(mTour.getDecsription());

        // A stored address also fills tourAddress and the coordinates. This makes getMyLocation
        // place the marker at the saved point and keeps onStart from fetching the device location.
        if (TextUtils.isEmpty(mTour.getAddress())) {
            addressTextView.setText("");
        } else {
            addressTextView.setText(mTour.getAddress());
            tourAddress = mTour.getAddress();
            tourLatitude = mTour.getLat();
            tourLongitude = mTour.getLng();
        }

        // Added after the fields are filled, so the initial setText calls do not run the watcher.
        titleTextView.addTextChangedListener(textWatcher);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered here on each resume and removed only in onStop.
        registerBroadcast();
        getActiveNetworkId();
    }

    /**
     * Remembers the current Wi-Fi network id in the SDK store whenever the app is online over
     * Wi-Fi, so showDialogBeforeUpload and the Retry button can reconnect to it later. An id of -1
     * is never stored.
     */
    private void getActiveNetworkId() {
        if (getApp().isOnline() && getApp().isConnectedBywifi()) {
            int networkId = ConnectionManager.getCurrentNetworkId(this);
            if (networkId != -1) {
                YouVRSDK.sdk().myDB().putNetworkId(networkId);
            }
        }
    }

    private void registerBroadcast() {
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        registerReceiver(connectionReceiver, intentFilter);
    }

    private void unregisterBroadcast() {
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
        }
    }

    /**
     * Offers three ways out of an offline state: open Wi-Fi settings, go on with mobile data
     * (which only shows a toast), or retry. Retry starts a fresh wait and asks ConnectionManager
     * to join the stored network; the receiver or the timer then decides the outcome.
     */
    private void onConnectionAbsent() {
        isUploadClicked = false;
        AlertDialogUtility.showCancelableAlertDialog(this, "", getString(R.string.offline_message),
                getString(R.string.btn_manual_wifi_selection), (di, which) -> {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    connectiontimer.cancel();
                    di.dismiss();
                }, getString(R.string.btn_use_lte_3g), (di, which) -> {
                    connectiontimer.cancel();
                    Toast.makeText(TourCreatorActivity.this, TourCreatorActivity.this.getString(R.string.use_lte_message),
                            Toast.LENGTH_SHORT).show();
                    di.dismiss();
                }, getString(R.string.btn_retry), (di, which) -> {
                    if (!isFinishing()) {
                        progressDialog();
                        progressDialog.setMessage(TourCreatorActivity.this.getString(R.string.connecting));
                        showProgress();
                    }
                    // The tick count restarts before the timer starts, so the eight-tick limit is
                    // measured from this retry.
                    currentSecond = 0;
                    isUploadClicked = true;
                    connectiontimer.start();
                    ConnectionManager.connectToWifi(TourCreatorActivity.this, YouVRSDK.sdk().myDB().getNetworkId());
                    di.dismiss();
                });
    }

    /**
     * Ticks of connectiontimer since the current wait began.
     */
    int currentSecond = 0;

    /**
     * With Long.MAX_VALUE as its length the timer never finishes and serves as a one-second
     * ticker. When the count reaches 8 while a wait is still on, it gives up and shows the offline
     * dialog again. For example, if no connectivity broadcast arrives after a retry, the dialog
     * returns after about eight ticks.
     */
    CountDownTimer connectiontimer = new CountDownTimer(Long.MAX_VALUE, 1000) {

        public void onTick(long millisUntilFinished) {
            currentSecond++;
            if (currentSecond == 8 && isUploadClicked) {
                cancel();
                dismissDialog();
                currentSecond = 0;
                onConnectionAbsent();
            }

        }

        public void onFinish() {


        }
    };

    /**
     * Runs the pre-upload checks, and an empty tour stops here with a toast. Otherwise areas
     * without scenes are counted, and any such area shows a confirmation with the count and a
     * plural suffix: 2 empty areas give the arguments "2" and "s", and 1 gives "1" and "".
     * Confirming removes those areas before the upload dialog; with none, the upload dialog shows
     * directly.
     */
    private void upload() {
        if (isFinishing()) {
            return;
        }

        if (mTour.isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.your_tour_empty_create_some, Toast.LENGTH_SHORT).show();
            return;
        }

        if (mTour.getAreas() != null) {
            int emptyAreaCount = 0;
            for (int i = 0; i < mTour.getAreas().size(); i++) {
                if (mTour.getAreas().get(i).getScenes().isEmpty()) {
                    emptyAreaCount++;
                }
            }
            if (emptyAreaCount >= 1) {
                Object[] args = {String.valueOf(emptyAreaCount),
                        emptyAreaCount == 1 ? "" : "s"
                };
                AlertDialogUtility.showAlertDialog(this, "",
                        getString(R.string.your_tour_contains_empty_area, args),
                        getString(R.string.ok),
                        (di, which) -> {
                            mTour.removeEmptyAreas();
                            uploadConfirmDialog();
                        }, getString(R.string.action_cancel),
                        (di, which) -> {
                            di.cancel();

                        });
            } else {
                uploadConfirmDialog();
            }
        }
    }

    /**
     * Asks for final confirmation in a centered text view. Only Yes goes on to uploadZipTour; No
     * only records the event.
     */
    private void uploadConfirmDialog() {
        TextView tv = new TextView(this);

        tv.setPadding(20, 20, 20, 10);

        tv.setTextSize(16);

        tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        tv.setTextColor(getResources().getColor(R.color.black));
        tv.setText(getString(R.string.uploading_dialog_msg));
        new AlertDialog.Builder(this, R.style.AppDialogTheme)
                .setTitle(" ")
                .setView(tv)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    getApp().mixPanelTrack("LocalTour@Upload@Ok#try");

                    uploadZipTour();
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.no, (dialog, which) -> {
                    getApp().mixPanelTrack("LocalTour@Upload@Cancel");

                }).show();
    }

    private void uploadZipTour() {
        // Offline here posts a ConnectionErrorEvent with code 0 and stops.
        if (!getApp().isOnline()) {
            ConnectionErrorEvent event = new ConnectionErrorEvent();
            event.setCode(0);
            EventBus.getDefault().post(event);
            if (getApp().isOnline()) {
                Toast.makeText(getApplicationContext(), R.string.theta_as_hotspot_connected, Toast.LENGTH_LONG).show();
            }
            return;
        }
        // A tour whose latitude or longitude is null, whose coordinates are both 0, or whose
        // address is null cannot upload. Yes opens another TourCreatorActivity for the same tour
        // with request code 909, and a non-OK result from it finishes this activity in
        // onActivityResult.
        if (mTour.getLng() == null || mTour.getLat() == null || (mTour.getLat() == 0 && mTour.getLng() == 0) || mTour.getAddress() == null) {
            if (isFinishing()) {
                return;
            }
            AlertDialogUtility.showAlertDialog(this, getString(R.string.address_field_required_title), getString(R.string.address_field_required),
                    getString(R.string.yes), (dialog, which) -> {
                        dialog.dismiss();
                        Intent intent = new Intent(this, TourCreatorActivity.class);
                        intent.putExtra("EXTRA_REQUEST_CODE", 909);
                        intent.putExtra("EXTRA_SHARED_TOUR", mTour);
                        startActivityForResult(intent, 909);
                    }, getString(R.string.no),
                    (dialog, which) -> {
                        dialog.dismiss();
                    });
        } else {
            if (isFinishing()) {
                return;
            }

            // Before packing, setNextScene is called on the tour and its ASC request flag is set,
            // true only for the automatic shooting mode.
            mTour.setNextScene();
            dismissDialog();
            progressDialog();
            progressDialog.setMessage(getString(R.string.uploading_process_upload));
            showProgress();
            isDialogHidden = true;
            mTour.setAscRequest(mTour.getShootingMode() == ShootingPreference.AUTOMATIC.getValue());
            copyAllImagesToSingleFolder(mTour);

        }

    }

    /**
     * Stages the zip contents under the app's external files directory: tour/data receives each
     * scene image and each tag media file, and tour/tour.json describes them. Scene images come
     * from the scene's own path. Tag files come from a generated copy of the tour, whose tags then
     * point at the staged files.
     */
    private void copyAllImagesToSingleFolder(Tour mTour) {
        allScenefileSize = 0;
        if (mTour != null) {
            File shareDirectory = new File(getExternalFilesDir(null) + "/tour");
            if (FileUtil.makeEmptyFolder(shareDirectory)) {
                Timber.e(shareDirectory.getAbsolutePath());
            }

            File tourDataDirectory = new File(shareDirectory, "data");
            if (FileUtil.makeEmptyFolder(tourDataDirectory)) {
                Timber.e(tourDataDirectory.getAbsolutePath());
            }

            Timber.e("area size: " + mTour.getAreas().size() + " scene size: " + mTour.getAreas().get(0).getScenes().size());
            for (int s = 0; s < mTour.getAreas().size(); s++) {
                int size = mTour.getAreas().get(s).getScenes().size();
                for (int i = 0; i < size; i++) {
                    // Only scenes with an image path are staged; the others add nothing and keep
                    // their temporary path unchanged.
                    String path = mTour.getAreas().get(s).getScenes().get(i).getIUrl();
                    if (!TextUtils.isEmpty(path)) {
                        String fileName = "";
                        File file;
                        try {
                            // The name joins a generated base with the area and scene indices; for
                            // example, area 1 scene 3 gives base + "13.jpg".
                            fileName = FileUtil.createFileName() + String.valueOf(s) + String.valueOf(i) + ".jpg";
                            String outPath = tourDataDirectory.getAbsolutePath() + "/" + fileName;
                            file = new File(path);
                            copyFile(file, new File(outPath));
                            // A path relative to the zip root, matching the folder layout inside
                            // the zip.
                            mTour.getAreas().get(s).getScenes().get(i).setTmpIUrl("data/" + fileName);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failed copy skips the size count, so allScenefileSize counts only
                            // files copied without error.
                            continue;
                        }
                        // The source file's length is counted, which is the number of bytes
                        // written to the copy.
                        allScenefileSize += file.length();
                    }

                }
            }

            Tour tourCopy = mTour.getGeneratedTour();
            for (int i = 0; i < tourCopy.getTags().size(); i++) {
                String path = tourCopy.getTags().get(i).getFilePath();
                if (!TextUtils.isEmpty(path)) {
                    String fileName = "";
                    // Image tags are staged as .jpg. Uploaded-video tags keep the extension
                    // MimeTypeMap reads from the lowercased path; for example, a path ending in
                    // .mp4 gives base + index + ".mp4".
                    if (tourCopy.getTags().get(i).getType().equalsIgnoreCase(Tag.TAG_TYPE_IMAGE)) {
                        fileName = FileUtil.createFileName() + String.valueOf(i) + ".jpg";
                    } else if (tourCopy.getTags().get(i).getType().equalsIgnoreCase(Tag.TAG_TYPE_VIDE_UPLOAD)) {
                        String extension = MimeTypeMap.getFileExtensionFromUrl(path.toLowerCase(Locale.getDefault()));
                        fileName = FileUtil.createFileName() + String.valueOf(i) + "." + extension;
                    }
                    String out = tourDataDirectory.getAbsolutePath() + "/" + fileName;
                    try {
                        copyFile(new File(path), new File(out));
                        tourCopy.getTags().get(i).setLocalPath("data/" + fileName);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            AlmeTecApplication.getInstance().startTime();
            writeJsonToFile(tourCopy, shareDirectory.getAbsolutePath());
            // writeJsonToFile deletes tour.json on any failure, so its absence is the failure
            // signal here.
            if (!new File(shareDirectory, "tour.json").exists()) {
                hideProgress();
                Toast.makeText(getApplicationContext(), "Error to save tour data", Toast.LENGTH_LONG).show();
                return;
            }
            Timber.e("mTour: " + mTour.toJsonString());
            tourName = mTour.getName();
            compressAndZip(shareDirectory);
        }
    }

    /**
     * The zip is written beside the staging folder, as tour.zip next to tour. Only a compression
     * that reports finished goes on to uploadTourV105; otherwise progress is hidden and a toast is
     * shown.
     */
    private void compressAndZip(File shareDirectory) {
        zipFileName = shareDirectory.getAbsolutePath() + ".zip";
        new AsyncTaskController().compressDirectory(shareDirectory.getAbsolutePath(), zipFileName, new AsyncTaskController.AsyncTaskCallback() {
            @Override
            public void onProgress(float value, float max) {
                int i = Math.round(value * 1000 / max) / 10;

            }

            @Override
            public void onFinish(boolean finished) {
                if (finished) {
                    uploadTourV105(new File(zipFileName));
                } else {
                    hideProgress();
                    Toast.makeText(getApplicationContext(), "Error to compress images", Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * Stores the zip for onTourCreateEvent, enforces the membership size limit and asks the server
     * to create the tour, passing the zip's byte count as text. The reply comes back as a
     * TourEvent.
     */
    private void uploadTourV105(File zipFile) {
        this.zipFile = zipFile;

        String fileSize = String.valueOf(zipFile.length());
        long tourSizeinMb = zipFile.length() / (1024 * 1024);
        // The division is done on longs before widening, so sizes round down to whole MB:
        // 52,428,799 bytes gives 49.0, and 52,428,800 gives 50.0.
        double allScenSizeInMb = allScenefileSize / (1024 * 1024);
        User user = getApp().user();
        // The upload stops when the limit is not above the staged scene size; with a limit of 50,
        // exactly 50 MB of scenes is already refused.
        if (user != null && user.getMembership() != null && user.getMembership().getTourSize() <= allScenSizeInMb) {
            if (!isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                AlertDialogUtility.showAlertDialogMessage(this, getString(R.string.tour_file_size_title), getString(R.string.tour_file_size, String.valueOf(user.getMembership().getTourSize())));
                return;
            }
        }


        // Reuses the progress dialog if one exists and re-shows it only when hidden, so a resume
        // after a token refresh still shows progress.
        if (!isFinishing()) {
            if (progressDialog != null) {
                if (!progressDialog.isShowing()) {
                    progressDialog.setMessage(getString(R.string.uploading_process_upload));
                    showProgress();
                }
            } else {
                progressDialog();
                progressDialog.setMessage(getString(R.string.uploading_process_upload));
                showProgress();
            }
        }
        // With an expired token the app refreshes it and this path stops; onTokenRefreshed resumes
        // it through uploadAlreadyReadyTour.
        if (isTokenExpired()) {
            getApp().refreshToken();
            return;
        }
        TourService.getInstance().createTour(fileSize);


    }


    /**
     * Resumes with the already built zip while its file still exists, and otherwise rebuilds
     * everything from uploadZipTour. Does nothing before any zip name has been set.
     */
    private void uploadAlreadyReadyTour() {
        if (!TextUtils.isEmpty(zipFileName)) {
            File reuploadFile = new File(zipFileName);
            if (reuploadFile.exists()) {
                uploadTourV105(reuploadFile);
            } else {
                uploadZipTour();
            }

        }
    }


    /**
     * Builds tour.json from the tour's own JSON. It drops the v2_floors, currentArea and
     * currentScene keys, and adds status and playerOptions. It also strips the nested scenes list
     * from each section, and hotspots and tags from each scene. getJSONArray throws when
     * v2_sections or v2_scenes is absent. Any failure is logged and leaves no tour.json, so the
     * caller stops before zipping.
     */
    private void writeJsonToFile(Tour tour, String out) {
        try {
            File json = new File(out + "/tour.json");
            String json_object = tour.toJsonString();
            JSONObject jsonObject = new JSONObject(json_object);
            jsonObject.remove("v2_floors");
            jsonObject.remove("currentArea");
            jsonObject.remove("currentScene");
            // The written tour is always marked published, whatever status the tour's own JSON
            // held.
            jsonObject.put("status", "published");
            JSONObject playerOptionObject = new JSONObject();
            // Player type and floor hotspots follow the tour's ASC mode: pro with floor hotspots,
            // or basic without.
            if (tour.isASCMode()) {
                playerOptionObject.put("type", "pro");
            } else {
                playerOptionObject.put("type", "basic");
            }
            playerOptionObject.put("showArrows", "true");
            playerOptionObject.put("showFloorHotspots", tour.isASCMode());
            playerOptionObject.put("hotspotType", tour.getHotspotType());


            jsonObject.put("playerOptions", playerOptionObject);

            // Nested lists are removed so that sections and scenes are written flat, each in its
            // own array.
            JSONArray sectionArray = jsonObject.getJSONArray("v2_sections");
            if (sectionArray != null) {
                for (int i = 0; i < sectionArray.length(); i++) {
                    ((JSONObject) sectionArray.get(i)).remove("scenes");
                }
            }
            JSONArray sceneArray = jsonObject.getJSONArray("v2_scenes");
            if (sceneArray != null) {
                for (int j = 0; j < sceneArray.length(); j++) {
                    ((JSONObject) sceneArray.get(j)).remove("hotspots");
                    ((JSONObject) sceneArray.get(j)).remove("tags");
                }
            }
            // The v2_ prefixes are dropped by text replacement over the whole JSON string; for
            // example, the key "v2_tags" becomes "tags".
            String strJson = jsonObject.toString();
            strJson = strJson.replace("v2_scenes", "scenes");
            strJson = strJson.replace("v2_hotspots", "hotspots");
            strJson = strJson.replace("v2_sections", "sections");
            strJson = strJson.replace("v2_tags", "tags");
            // The writer is closed in finally, so a failed write still releases the file before
            // the outer catch deletes it.
            Writer output = new BufferedWriter(new FileWriter(json));
            try {
                output.write(strJson);
            } finally {
                output.close();
            }
        } catch (Exception e) {
            // A partly written file is removed so that the caller's existence check fails.
            new File(out + "/tour.json").delete();
            Timber.e("Failed to save tour data to json file");
        }

    }


    /**
     * Copies src to dst in FileManager.BUFFER-sized chunks, closing both streams in finally. dst
     * is opened first, so a missing source leaves an empty dst behind while the IOException
     * reaches the caller.
     */
    private void copyFile(File src, File dst) throws IOException {
        FileOutputStream myOutput = new FileOutputStream(dst);
        try {
            byte[] buffer = new byte[FileManager.BUFFER];
            FileInputStream myInput = new FileInputStream(src);
            try {
                int length;
                BufferedInputStream inBuff = new BufferedInputStream(myInput, FileManager.BUFFER);
                while ((length = inBuff.read(buffer, 0, FileManager.BUFFER)) != -1) {
                    myOutput.write(buffer, 0, length);
                }
            } finally {
                myInput.close();
            }
        } finally {
            myOutput.close();
        }
    }

    /**
     * Set by uploadTourV105 and read by onTourCreateEvent. zipFileName below is set by
     * compressAndZip and read by uploadAlreadyReadyTour.
     */
    File zipFile = null;
    String zipFileName;

    /**
     * With a non-zero code the stalled upload resumes with the same zip; with code 0 nothing
     * resumes.
     */
    @Override
    @Subscribe
    public void onTokenRefreshed(TokenEvent.TokenRefreshed event) {
        super.onTokenRefreshed(event);
        isDialogHidden = false;
        if (event.getCode() != 0) {
            Timber.e("onTokenRefresh");
            uploadAlreadyReadyTour();

        }
    }

    /**
     * Code 0 means the server refused the tour, and tour_exceeded is shown. Any other code carries
     * upload credentials for the zip. This requires zipFile to have been set by uploadTourV105.
     * Queued on the main thread, it runs after BaseActivity's catch-all has hidden the progress,
     * so the upload dialog shown here stays.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onTourCreateEvent(TourEvent event) {

        // Code 0 shows tour_exceeded and drops the progress display.
        if (event.getCode() == 0) {
            AlertDialogUtility.showAlertDialog(this, "", getString(R.string.tour_exceeded),
                    getString(R.string.ok),
                    (di, which) -> {
                        di.dismiss();
                    });
            runOnUiThread(() -> {
                hideProgress();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            });
            return;
        }

        // A null model starts no transfer.
        UploadCredential uc = event.getModel();
        if (uc != null) {
            // Progress is shown again for the file transfer itself.
            progressDialog();
            progressDialog.setMessage(getString(R.string.uploading_process_upload));
            showProgress();
            FileUploadService.getInstance().uploadFile(uc, zipFile.getAbsolutePath());
        }

    }


    /**
     * Completes the upload. Code 0 is only logged, leaving the activity as it is. Otherwise, once
     * the user confirms, the tour is marked as processing with its own id as the temporary process
     * id and saved, and the activity ends with RESULT_OK.
     */
    @Subscribe
    public void onFileUploadEvent(FileUploadEvent event) {
        if (event.getCode() == 0) {
            Timber.e("onFileUploadEvent() Failed");
            return;
        }
        if (!isFinishing()) {
            AlertDialogUtility.showAlertDialog(this, "", getString(R.string.tour_uploaded_successfully),
                    getString(R.string.ok),
                    (di, which) -> {
                        mTour.setProcessTempId(mTour.getId());
                        mTour.setOnProcess(true);
                        jsonDB().save(mTour);
                        di.dismiss();
                        setResult(RESULT_OK);
                        finish();
                    });
        }
    }


    private boolean isDialogHidden = false;

    /**
     * Chooses how to start the upload from the network state. Offline with a stored Wi-Fi id, it
     * starts a connecting wait and asks to join that network, and connectionReceiver or
     * connectiontimer ends the wait. Offline without one, it shows the offline dialog. On mobile
     * data the user must confirm first; otherwise upload runs at once.
     */
    private void showDialogBeforeUpload() {
        if (!AlmeTecApplication.getInstance().isOnline()) {
            if (YouVRSDK.sdk().myDB().getNetworkId() != -1) {
                if (!isFinishing()) {
                    progressDialog();
                    progressDialog.setMessage(getString(R.string.connecting));
                    showProgress();
                }
                currentSecond = 0;
                isUploadClicked = true;
                connectiontimer.start();
                ConnectionManager.connectToWifi(this, YouVRSDK.sdk().myDB().getNetworkId());
            } else {
                isUploadClicked = false;
                onConnectionAbsent();
            }
        } else if (AlmeTecApplication.getInstance().isConnectedByMobileData()) {
            AlertDialogUtility.showAlertDialog(this, getString(R.string.warning), getString(R.string.connected_to_data_mode_warning_message),
                    getString(R.string.yes),
                    (di, which) -> {
                        isUploadClicked = false;
                        di.dismiss();
                        upload();
                    }, getString(R.string.no),
                    (di, which) -> {
                        di.dismiss();
                    });
        } else {
            upload();
            isUploadClicked = false;
        }
    }


    private void hideKeywords() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The keyboard request is posted to run 100 ms later instead of at once, after the
     * requestFocus made just before it in doNextStep.
     */
    private void showKeywords(final View v) {
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        v.postDelayed(() -> imm.showSoftInput(v, 0), 100);
    }

    /**
     * Only afterTextChanged acts: each title change re-applies ENABLED to the upload button from
     * enableNextButton.
     */
    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            ButterKnife.apply(btnUpload, ENABLED, enableNextButton());
        }
    };

    /**
     * True for any non-empty title, including one of spaces only.
     */
    private boolean enableNextButton() {
        return titleTextView.getText().toString().length() > 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
        getApp().mixPanelTrack("TitleAddress#Time");
    }


    /**
     * Any non-OK result ends this activity, including a cancelled child started with request 909
     * or a cancelled Play services resolution. An OK result for 906 sets the device type.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            finish();
        } else if (requestCode == 906) {
            mTour.setDeviceType(getDeviceType());
            Toast.makeText(this, getString(R.string.message_device_selection), Toast.LENGTH_LONG).show();
        }


    }


    /**
     * Validates the title, saves the edits to the tour and its local store, then starts the upload
     * checks. An empty title only focuses the field and opens the keyboard.
     */
    @OnClick(R.id.upload)
    void doNextStep() {
        if (TextUtils.isEmpty(titleTextView.getText().toString())) {
            titleTextView.requestFocus();
            showKeywords(titleTextView);
            return;
        }

        if (enableNextButton()) {
            // Titles over 255 characters are refused with a toast; exactly 255 passes.
            if (titleTextView.getText().length() > 255) {
                Toast.makeText(this, getString(R.string.title_length_over_255_error_message), Toast.LENGTH_SHORT).show();
                return;
            }


            mTour.setName(titleTextView.getText().toString());
            // An empty description leaves the tour's earlier description in place rather than
            // clearing it.
            if (!TextUtils.isEmpty(descriptionTextView.getText()))
                mTour.setDecsription(descriptionTextView.getText().toString());


            // The address text and the current coordinates are stored together. With no marker and
            // no stored address they are an empty text and 0, 0, which uploadZipTour later
            // rejects.
            mTour.setAddress(addressTextView.getText().toString(), tourLatitude, tourLongitude);
            mTour.setUpdated(new Date());
            jsonDB().save(mTour);
            showDialogBeforeUpload();
            return;


        }
        Toast.makeText(this, getString(R.string.some_fields_required), Toast.LENGTH_SHORT).show();

    }


    /**
     * Enables or disables a view and swaps its colors; the cast means it may only be applied to
     * Buttons.
     */
    ButterKnife.Setter<View, Boolean> ENABLED = (view, value, index) -> {
        if (value) {
            view.setEnabled(true);
            view.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryLight));
            ((Button) view).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        } else {
            view.setEnabled(false);
            view.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBgPrimary));
            ((Button) view).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite50));
        }
    };


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Up closes the activity with its exit transition.
            case android.R.id.home:
                supportFinishAfterTransition();
                getApp().mixPanelTrack("TitleAddress@Back");
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Results are passed to the permissions dispatcher so that getMyLocation runs once location
     * permission is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TourCreatorActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Runs once the map is ready; location permission is checked or requested before getMyLocation
     * runs.
     */
    protected void loadMap(GoogleMap googleMap) {
        map = googleMap;
        if (map != null) {
            TourCreatorActivityPermissionsDispatcher.getMyLocationWithCheck(this);
            map.setOnMapClickListener(onMapClickListener);
            map.setOnMapLongClickListener(onMapLongClickListener);
        } else
            Toast.makeText(getApplicationContext(), R.string.error_map, Toast.LENGTH_SHORT).show();
    }

    /**
     * Enables the map's my-location layer and builds the location client. A tour that already has
     * an address gets its marker at the stored point; otherwise the client connects and
     * onConnected finds the device position.
     */
    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void getMyLocation() {
        // Enable MyLocation Layer of Google Map
        if (map != null) {
            map.setMyLocationEnabled(true);

            mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
            if (tourAddress != null)
                addMarker(new LatLng(tourLatitude, tourLongitude), false);
            else {
                connectClient();

            }

        }
    }

    /**
     * Connects only when Play services is available and the client has been built; onStart can run
     * before loadMap has built it.
     */
    protected void connectClient() {

        if (isGooglePlayServicesAvailable() && mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }


    /**
     * Reconnects after a stop only while no address has been chosen. addMarker sets tourAddress,
     * so once any marker is placed the device location is no longer fetched.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (tourAddress == null)
            connectClient();
    }

    /**
     * Matches onStart's connect and onResume's registration.
     */
    @Override
    protected void onStop() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        unregisterBroadcast();
        super.onStop();
    }

    /**
     * When Play services is missing or unusable, its error dialog is shown in an
     * ErrorDialogFragment and false is returned.
     */
    private boolean isGooglePlayServicesAvailable() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (ConnectionResult.SUCCESS == resultCode) {
            Timber.d("Google Play services is available.");
            return true;
        } else {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                    CONNECTION_FAILURE_RESOLUTION_REQUEST);

            if (dialog != null) {
                ErrorDialogFragment errorFragment = new ErrorDialogFragment();
                errorFragment.setDialog(dialog);
                errorFragment.show(getSupportFragmentManager(), "Location Updates");
            }

            return false;
        }
    }

    /**
     * Shows a Dialog supplied through setDialog, which must be called before show.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        private Dialog mDialog = null;

        public ErrorDialogFragment() {
            super();
        }

        public void setDialog(Dialog dialog) {
            mDialog = dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return mDialog;
        }
    }

    /**
     * Places the first marker from the device. A known last location is used and remembered.
     * Without one, the user is asked to enable location and the marker falls back to the
     * remembered point, or to a fixed default point at zoom 5 when both remembered values are 0.
     * Location updates are requested afterwards.
     */
    @Override
    public void onConnected(Bundle arg0) {
        // Ends quietly when neither location permission is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        FusedLocationProviderClient fusedLocationProviderClient =
                LocationServices.getFusedLocationProviderClient(this);
        fusedLocationProviderClient.getLastLocation().addOnSuccessListener(this, location -> {// Got last known location. In some rare situations this can be null.
            if (location != null) {
                CAMERA_ZOOM = 17;
                addMarker(new LatLng(location.getLatitude(), location.getLongitude()), true);
                myDB().putDouble("LAST_LONGITUDE", location.getLongitude());
                myDB().putDouble("LAST_LATITUDE", location.getLatitude());
            } else {
                runOnUiThread(() -> {
                    AlertDialogUtility.showAlertDialog(this, "", getString(R.string.enable_location), getString(R.string.yes),
                            (di, which) -> {
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }, getString(R.string.no),
                            (di, which) -> {
                                di.dismiss();
                            });
                });


                // Stored values default to 0.0, so both being 0 means no earlier fix was
                // remembered.
                if (myDB().getDouble("LAST_LONGITUDE", 0.0) == 0 && myDB().getDouble("LAST_LATITUDE", 0.0) == 0) {
                    CAMERA_ZOOM = 5;
                    addMarker(new LatLng(37, 127), false);
                } else {
                    addMarker(new LatLng(myDB().getDouble("LAST_LATITUDE", 0.0), myDB().getDouble("LAST_LONGITUDE", 0.0)), true);
                }
            }
        });
        startLocationUpdates();
    }

    /**
     * Balanced-power updates every 60 s and at most every 5 s, delivered to this activity as the
     * listener.
     */
    protected void startLocationUpdates() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Causes 1 and 2 are GoogleApiClient's service-disconnected and network-lost codes.
        if (cause == 1) {
            Toast.makeText(getApplicationContext(), R.string.map_disconnected, Toast.LENGTH_SHORT).show();
        } else if (cause == 2) {
            Toast.makeText(getApplicationContext(), R.string.map_network_lost, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A resolvable failure starts Play services' own resolution screen; its result comes back
        // to onActivityResult under CONNECTION_FAILURE_RESOLUTION_REQUEST.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.no_location_available, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * A map tap moves the marker and the address to the tapped point.
     */
    GoogleMap.OnMapClickListener onMapClickListener = position -> addMarker(position, false);

    GoogleMap.OnMapLongClickListener onMapLongClickListener = position -> {
        Timber.e("Long clicked at " + String.valueOf(position));


    };


    /**
     * Returning false keeps the map's default marker-click behaviour.
     */
    GoogleMap.OnMarkerClickListener onMarkerClickListener = marker -> false;

    /**
     * Tapping the info window re-applies the marker's position and tourAddress to the fields.
     */
    GoogleMap.OnInfoWindowClickListener onInfoWindowClickListener = new GoogleMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            tourLatitude = (float) marker.getPosition().latitude;
            tourLongitude = (float) marker.getPosition().longitude;
            addressTextView.setText(tourAddress);

        }
    };


    /**
     * Replaces any marker with one at location and makes its reverse-geocoded first address line
     * the tour's address; the lookup runs on the calling thread. With no result, or on an
     * IOException, the map stays cleared while tourAddress and the coordinates keep their previous
     * values. When isPlaceAutocomplete is true the camera animates from its current view; when
     * false it first jumps there, so the animation has no distance left.
     */
    private void addMarker(LatLng location, boolean isPlaceAutocomplete) {
        map.clear();
        Geocoder geocoder = new Geocoder(getApplicationContext());
        List<Address> list = null;
        try {
            list = geocoder.getFromLocation(location.latitude, location.longitude, 1);
            if (list.size() < 1) {
                return;
            }
            String address = list.get(0).getAddressLine(0);
            markerOptions = new MarkerOptions();
            markerOptions.position(location);
            markerOptions.title(address + "  >");
            markerOptions.snippet(getString(R.string.click_marker_address));
            // Setting tourAddress also stops onStart and getMyLocation from fetching the device
            // position from now on.
            tourAddress = address;

            Marker marker = map.addMarker(markerOptions);
            marker.showInfoWindow();
            map.setOnMarkerClickListener(onMarkerClickListener);
            map.setOnInfoWindowClickListener(onInfoWindowClickListener);
            if (!isPlaceAutocomplete)
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, CAMERA_ZOOM));
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(location, CAMERA_ZOOM));
            // Narrowed to float, which keeps about seven significant digits; for example,
            // 127.123456789 is stored as roughly 127.12346.
            tourLatitude = (float) marker.getPosition().latitude;
            tourLongitude = (float) marker.getPosition().longitude;
            addressTextView.setText(tourAddress);

        } catch (IOException e) {

            Timber.e("IOException");

        }
    }

    /**
     * A chosen place's address text is geocoded in the background; a place with no address, or an
     * empty one, is ignored.
     */
    PlaceSelectionListener placeSelectionListener = new PlaceSelectionListener() {

        @Override
        public void onPlaceSelected(Place place) {
            String location = place.getAddress() != null ? place.getAddress().toString() : null;
            if (location != null && !location.equals("")) {
                new GeocoderTask().execute(location);

            }
        }

        @Override
        public void onError(Status status) {
            Toast.makeText(getApplicationContext(), R.string.error_map, Toast.LENGTH_SHORT).show();
        }
    };


    /**
     * Forward-geocodes a search text off the main thread, asking for up to three matches, and
     * hands the first to addMarker, which looks up and shows the address for that point.
     */
    private class GeocoderTask extends AsyncTask<String, Void, List<Address>> {

        @Override
        protected List<Address> doInBackground(String... locationName) {
            // Creating an instance of Geocoder class
            Geocoder geocoder = new Geocoder(getBaseContext());
            List<Address> addresses = null;

            try {
                // Getting a maximum of 3 Address that matches the input
                // text
                addresses = geocoder.getFromLocationName(locationName[0], 3);
            } catch (IOException e) {
                Timber.e("IOException");
            }
            return addresses;
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {

            // No match, or an IOException in the background, clears the map and shows a toast.
            if (addresses == null || addresses.size() == 0) {
                Toast.makeText(getBaseContext(), R.string.no_location_found, Toast.LENGTH_SHORT).show();
                map.clear();
            } else {
                map.clear();
                Address address = addresses.get(0);
                if (address != null) {
                    latLng = new LatLng(address.getLatitude(), address.getLongitude());
                    String addressText = String.format("%s, %s",
                            address.getMaxAddressLineIndex() > 0 ? address.getAddressLine(0) : "",
                            address.getCountryName());
                    markerOptions = new MarkerOptions();
                    markerOptions.position(latLng);
                    markerOptions.title(addressText);
                    addMarker(latLng, true);

                }
            }
        }

    }
}
