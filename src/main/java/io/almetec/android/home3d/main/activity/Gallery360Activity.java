/*
 * Shows the cloud panorama list and lets the user add a 360 image to it through a chain of calls.
 * A button click checks storage permissions, opens the system image picker, resolves or copies the
 * chosen image to a local file, and starts the upload after a confirm dialog. Each later step runs
 * in an event-bus callback: a credential event triggers the file upload, an upload event triggers
 * validation, and a validation event ends the chain. The picked path lives in the fileName field,
 * which every later step reads. An expired token restarts the chain from the upload request once
 * the refresh event arrives.
 */
package io.almetec.android.home3d.main.activity;

import android.Manifest.permission;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.main.eventbus.CloudPanoEvent;
import io.almetec.android.home3d.main.eventbus.TokenEvent;
import io.almetec.android.home3d.main.http.api.CloudService;
import io.almetec.android.home3d.main.http.api.FileUploadService;
import io.almetec.android.home3d.main.mainpage.cloud_page.CloudPageFragment;
import io.almetec.android.home3d.main.model.CloudPano;
import io.almetec.android.home3d.main.utilities.AlertDialogUtility;
import io.almetec.android.home3d.main.utilities.ContentUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class Gallery360Activity extends BaseActivity {

    @BindView(R.id.add_cloud_img)
    Button btnAddCloudImg;

    /**
     * Static so other code can reach this activity's fragment manager; it is reassigned on every
     * onCreate.
     */
    public static FragmentManager fragmentManager;

    private static final int Permission_Granted_Request_Code = 0;
    /**
     * Holds either the CloudPageFragment found by tag after recreation or a fresh one.
     */
    Fragment fragment = null;
    String fragmentTag = "";
    final int SELECT_IMG_REQUEST_CODE = 100;
    /**
     * Rebuilt on every call to areAllPermissionsGranted and checkAllPermissions; holds whichever
     * of the two storage permissions are still denied.
     */
    ArrayList<String> notGrantedPermissions;
    String[] permissions =
            new String[]{permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE};

    /**
     * Local path of the image chosen in onActivityResult, or "" when none could be resolved. The
     * upload retry in onTokenRefreshed and uploadFileToAmz both read it, so it must stay unchanged
     * until the chain ends.
     */
    String fileName = "";
    boolean isDialogHidden = false;
    private Snackbar popupMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery360);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.cloud_img_list_title));
        // Drops every CloudPano cached in jsonDB, by id, before the list fragment loads.
        cleanLocalCloud();

        fragmentManager = getSupportFragmentManager();

        fragmentTag = CloudPageFragment.TAG;
        // Reuses the fragment the manager restored under this tag, so recreation does not stack a
        // second copy.
        fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (fragment == null) {
            fragment = new CloudPageFragment();
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fadein, R.anim.fadeout, R.anim.fadein, R.anim.fadeout);
        // Replaces the container and records the transaction on the back stack, which is why
        // onBackPressed both pops it and then finishes.
        ft.replace(R.id.view_container, fragment, fragmentTag);
        ft.addToBackStack(fragmentTag);
        ft.commit();

        // Shows the offline snackbar when the app reports no connection and hides it otherwise.
        offline(!getApp().isOnline());

        getApp().mixPanelTrack("Cloud@");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed pops the transaction added in onCreate. Finishing right after means
        // a single back press leaves the activity instead of showing an empty container.
        Gallery360Activity.this.supportFinishAfterTransition();
    }

    @OnClick(R.id.add_cloud_img)
    void onAdddCloudImg() {
        getApp().mixPanelTrack("Cloud@AddScene");
        requestPermission();
    }

    /**
     * Chooses between the settings dialog and the system prompt. Once PERMISSIONS_SHOWN is stored,
     * any missing permission sends the user to PermissionSettingsActivity. The first time, the
     * flag is set and the runtime request is made. The picker opens here only when both
     * permissions are already granted; otherwise onRequestPermissionsResult opens it.
     */
    private void requestPermission() {
        if (myDB().getBoolean("PERMISSIONS_SHOWN")
                && !areAllPermissionsGranted()) {
            Gallery360Activity activity = Gallery360Activity.this;
            AlertDialogUtility.showAlertDialog(this, "", getString(R.string.permission_message),
                    getString(R.string.yes), (dialog, id) -> {
                        Intent intent =
                                new Intent(activity, PermissionSettingsActivity.class);
                        activity.startActivity(intent);
                    }, getString(R.string.no), (dialog, id) -> dialog.dismiss());
        } else {
            myDB().putBoolean("PERMISSIONS_SHOWN", true);
            // checkAllPermissions rebuilds notGrantedPermissions and itself requests whatever is
            // missing before returning false.
            if (!checkAllPermissions()) {
                requestPermissions(notGrantedPermissions);
            }
            if (areAllPermissionsGranted()) {
                Intent intent = new Intent();
                // ACTION_GET_CONTENT limited to images on the device; the result returns to
                // onActivityResult under SELECT_IMG_REQUEST_CODE.
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, ""), SELECT_IMG_REQUEST_CODE);
            }
        }
    }

    private void requestPermissions(ArrayList<String> notGrantedPermissions) {
        ActivityCompat.requestPermissions(Gallery360Activity.this,
                notGrantedPermissions.toArray(new String[0]), Permission_Granted_Request_Code);
    }

    /**
     * Returns true only when both storage permissions are granted, leaving the denied ones in
     * notGrantedPermissions. For example, with only READ granted the list holds
     * WRITE_EXTERNAL_STORAGE and the result is false.
     */
    private boolean areAllPermissionsGranted() {
        notGrantedPermissions = new ArrayList<>();
        for (String currentPermission : permissions) {
            if (!checkSinglePermission(currentPermission)) {
                notGrantedPermissions.add(currentPermission);
            } else {
                notGrantedPermissions.remove(currentPermission);
            }
        }
        return notGrantedPermissions.isEmpty();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        switch (requestCode) {
            case Permission_Granted_Request_Code:
                // Only the first result is inspected; checkAllPermissions then re-checks both
                // permissions before the picker opens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (checkAllPermissions()) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, ""),
                                SELECT_IMG_REQUEST_CODE);
                    }
                } else if ((notGrantedPermissions.size() == permissions.length
                        || grantResults.length != 0) && grantResults.length != 0
                        && notGrantedPermissions.size() <= 3) {
                    AlertDialogUtility.showAlertDialog(this, "",
                            this.getString(R.string.permission_message),
                            this.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent =
                                            new Intent(Gallery360Activity.this,
                                                    PermissionSettingsActivity.class);
                                    Gallery360Activity.this.startActivity(intent);
                                }
                            }, this.getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    Toast.makeText(Gallery360Activity.this,
                                            Gallery360Activity.this.getString(
                                                    R.string.permission_denied_message),
                                            Toast.LENGTH_LONG).show();
                                    dialog.dismiss();
                                }
                            });
                }
        }
    }

    /**
     * Does the same scan as areAllPermissionsGranted, but also asks the system for any missing
     * permissions, so calling it can show the permission prompt.
     */
    private boolean checkAllPermissions() {

        notGrantedPermissions = new ArrayList<>();
        for (String currentPermission : permissions) {
            if (!checkSinglePermission(currentPermission)) {
                notGrantedPermissions.add(currentPermission);
            } else {
                notGrantedPermissions.remove(currentPermission);
            }
        }
        if (!notGrantedPermissions.isEmpty()) {
            requestPermissions(notGrantedPermissions);
        }
        return notGrantedPermissions.isEmpty();
    }

    private boolean checkSinglePermission(String singlePremission) {
        // checkCallingOrSelfPermission counts the permission as granted when either the calling
        // process or this app holds it.
        return checkCallingOrSelfPermission(
                singlePremission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or a cancelled picker is ignored, leaving fileName unchanged.
        if ((resultCode == RESULT_OK) && requestCode == SELECT_IMG_REQUEST_CODE) {
            // Cleared first so that a failed copy leaves "" and uploadCloudImg returns without
            // uploading.
            fileName = "";
            Uri uri = data.getData();
            // ContentUtils.getPath yields a file path when the uri maps to one; null sends the
            // stream through the temp-file copy below.
            String filePath = ContentUtils.getPath(this, uri);
            if (filePath == null) {
                // No local path: copy the content into a temp file
                ContentResolver contentResolver = getContentResolver();
                try (InputStream fileInputStream = contentResolver.openInputStream(uri)) {
                    // The copy goes to a uniquely named file with prefix "loaded" and suffix
                    // ".tmp" in this app's external pictures directory.
                    File file =
                            File.createTempFile("loaded", ".tmp", getExternalFilesDir(
                                    Environment.DIRECTORY_PICTURES));
                    try (OutputStream outputStream = new BufferedOutputStream(
                            new FileOutputStream(file))) {
                        int i;
                        byte[] buffer = new byte[1024];

                        // Copies in 1024-byte chunks until read returns -1; a short last read
                        // writes only its i bytes.
                        do {
                            i = fileInputStream.read(buffer);
                            if (i != -1) {
                                outputStream.write(buffer, 0, i);
                            } else {
                                break;
                            }
                        }
                        while (true);
                    }
                    fileName = file.getAbsolutePath();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                fileName = filePath;
            }

            Gallery360Activity activity = Gallery360Activity.this;
            // The upload starts only when the user confirms; cancel just records an analytics
            // event.
            AlertDialogUtility.showAlertDialog(this, "",
                    this.getString(R.string.upload_cloud_image_message),
                    this.getString(R.string.ok), (dialog, id) -> {
                        activity.getApp().mixPanelTrack("Cloud@AddScene@Ok#try");
                        activity.uploadCloudImg(fileName);
                    }, this.getString(R.string.action_cancel), (dialog, id) -> {
                        activity.getApp().mixPanelTrack("Cloud@AddScene@Cancel");
                        dialog.dismiss();
                    });
        }
    }

    @Subscribe
    @Override
    public void onTokenRefreshed(TokenEvent.TokenRefreshed event) {
        super.onTokenRefreshed(event);
        // Any non-zero refresh code reruns the whole upload with the stored fileName, starting
        // with a new credential request.
        isDialogHidden = false;
        dismissDialog();
        if (event.getCode() != 0) {
            uploadCloudImg(fileName);
        }
    }

    @Subscribe
    public void onUploadCloudImageEvent(CloudPanoEvent.CloudPanoCreateCredentialEvent event) {
        // A zero code is reported to the user as an exceeded file size. Otherwise the model
        // carries the upload credential.
        hideProgress();

        if (event.getCode() == 0) {
            AlertDialogUtility.showAlertDialog(this, "",
                    getString(R.string.cloud_file_size_exceeded), getString(R.string.ok),
                    (dialog, id) -> dialog.dismiss());
            return;
        }

        if (event.getModel() != null) {
            // Only the first CloudPano in the list is used.
            uploadFileToAmz(event.getModel().get(0));
        }
    }

    @Subscribe
    public void onUploadToAmzEvent(CloudPanoEvent.CloudPanoUploadEvent event) {
        hideProgress();

        if (event.getCode() == 0) {
            return;
        }

        if (event.getModel() != null) {
            // On an expired token, the refresh event leads back through onTokenRefreshed to a
            // fresh uploadCloudImg, not to validation.
            if (getApp().isTokenExpired()) {
                getApp().refreshToken();
            } else {
                Gallery360Activity activity = Gallery360Activity.this;
                activity.runOnUiThread(() -> activity.displayProgress());
                // Reports the upload to the server as "success"; the answer arrives as
                // CloudPanoValidatedEvent.
                CloudService.getInstance().validate(event.getModel(), "success");
            }
        }
    }

    @Subscribe
    public void onValidateEvent(CloudPanoEvent.CloudPanoValidatedEvent event) {
        Gallery360Activity activity = Gallery360Activity.this;
        // The progress dialog is dismissed whatever the outcome. runOnUiThread lets this work even
        // when the event is delivered off the main thread.
        activity.runOnUiThread(() -> activity.dismissDialog());

        if (event.getCode() == 0) {
            return;
        }

        Toast.makeText(this, getString(R.string.tour_uploaded_successfully), Toast.LENGTH_LONG)
                .show();

        CloudPageFragment.fillDataFirst(0);
    }

    /**
     * Builds the CloudPano metadata for the chosen file, then either sends it or refreshes the
     * token first. An empty path returns before any request. The name is the current local time as
     * yyyy-MM-dd HH:mm:ss, the extension comes from the path (a temp copy gives "tmp"), and the
     * size is the length in bytes.
     */
    private void uploadCloudImg(String filePath) {
        CloudPano newCloudPano = new CloudPano();
        Date today = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateToStr = format.format(today);
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        if (!TextUtils.isEmpty(dateToStr)) {
            newCloudPano.setName(dateToStr);
        } else {
            newCloudPano.setName("360 image");
        }
        newCloudPano.setFileExtension(MimeTypeMap.getFileExtensionFromUrl(filePath));
        File file = new File(filePath);
        // Logs whole megabytes by integer division: 5,500,000 bytes gives 5371 KB and then 5 MB.
        Timber.e("File Size: " + String.valueOf(file.length() / 1024 / 1024));
        newCloudPano.setFileSize(file.length());
        newCloudPano.setType("photo360");
        // With an expired token no upload is sent now; onTokenRefreshed calls this method again.
        if (isTokenExpired()) {
            getApp().refreshToken();
        } else {
            Gallery360Activity activity = Gallery360Activity.this;
            activity.runOnUiThread(() -> activity.displayProgress());
            CloudService.getInstance().uploadCloudBulk(newCloudPano);
        }
    }

    /**
     * Sends the file named by fileName, not by the argument, using the credential from the first
     * CloudPano of the create event. Returns quietly when the credential, its url or its fields
     * are missing. The result arrives as CloudPanoUploadEvent.
     */
    public void uploadFileToAmz(CloudPano newCloudPanoCredential) {
        if (newCloudPanoCredential.getUploadCredential() == null) {
            return;
        }
        if (newCloudPanoCredential.getUploadCredential().getUrl() == null
                || newCloudPanoCredential.getUploadCredential().getFields() == null) {
            return;
        }

        Gallery360Activity activity = Gallery360Activity.this;
        activity.runOnUiThread(() -> activity.displayProgress());

        FileUploadService.getInstance()
                .uploadFile(newCloudPanoCredential, Uri.parse(fileName));
    }

    /**
     * Creates the shared progress dialog on first use and shows it only when hidden. Repeated
     * calls along the chain therefore reuse one dialog with the upload message.
     */
    private void displayProgress() {
        if (progressDialog == null) {
            progressDialog();
        }
        progressDialog.setMessage(getString(R.string.uploading_process_upload));
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void cleanLocalCloud() {
        List<CloudPano> cachedNew = jsonDB().list(CloudPano.class);

        for (CloudPano cachedResponse : cachedNew) {
            String key = cachedResponse.getId();
            jsonDB().delete(CloudPano.class, String.valueOf(key));
        }
    }

    /**
     * Creates the indefinite gray snackbar once, then shows it when b is true and dismisses it
     * when false.
     */
    public void offline(boolean b) {
        if (popupMessage == null) {
            popupMessage = Snackbar
                    .make(findViewById(R.id.coordinatorLayout), R.string.offline_message,
                            Snackbar.LENGTH_INDEFINITE);
            popupMessage.getView().setBackgroundColor(Color.GRAY);
        }
        if (b) {
            popupMessage.show();
        } else {
            popupMessage.dismiss();
        }
    }

}
