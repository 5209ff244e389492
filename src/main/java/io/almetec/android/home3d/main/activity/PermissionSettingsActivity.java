/*
 * Shows one row per runtime permission with a tick or a cross, and lets the user request any
 * missing permission by tapping its row. updateUI reads the current grant state of each permission
 * through checkSinglePermission and sets the icons; it runs on create, on every resume and after a
 * grant. Each row handler records an analytics event, then either refreshes its icon or asks the
 * system for the permission. Requests come back to onRequestPermissionsResult, which refreshes the
 * screen on a grant and otherwise offers to open the app's system settings page.
 */
package io.almetec.android.home3d.main.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.OnClick;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.main.utilities.AlertDialogUtility;

import java.util.ArrayList;

public class PermissionSettingsActivity extends BaseActivity {

    /**
     * These codes count up from 1: camera 1, location 2, read 3, write 4, Bluetooth 5, record 6,
     * phone state 7. PERMISSION_GRANTED_REQUEST_CODE, the code sent with requests, is 0 and so
     * differs from all of them.
     */
    final int CAMERA_PERMISSION_GRANTED_REQUEST_CODE = 1;
    final int LOCATION_PERMISSION_GRANTED_REQUEST_CODE = CAMERA_PERMISSION_GRANTED_REQUEST_CODE + 1;
    final int READ_PERMISSION_GRANTED_REQUEST_CODE = LOCATION_PERMISSION_GRANTED_REQUEST_CODE + 1;
    final int WRITE_PERMISSION_GRANTED_REQUEST_CODE = READ_PERMISSION_GRANTED_REQUEST_CODE + 1;
    final int BLUETOOTH_PERMISSION_GRANTED_REQUEST_CODE = WRITE_PERMISSION_GRANTED_REQUEST_CODE + 1;
    final int RECORD_PERMISSION_GRANTED_REQUEST_CODE = BLUETOOTH_PERMISSION_GRANTED_REQUEST_CODE + 1;
    final int PHONE_STATE_PERMISSION_GRANTED_REQUEST_CODE = RECORD_PERMISSION_GRANTED_REQUEST_CODE + 1;
    private static final int PERMISSION_GRANTED_REQUEST_CODE = 0;

    /**
     * The seven permissions that checkAllPermissions walks, in the order in which missing ones are
     * gathered into one request.
     */
    String[] mPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };

    /**
     * Rebuilt from scratch on every checkAllPermissions call; it holds only the permissions found
     * missing in that call.
     */
    ArrayList<String> notGrantedPermissions;

    @BindView(R.id.img_camera_permission)
    ImageButton imgCamera;

    @BindView(R.id.img_location)
    ImageButton imgLocation;

    @BindView(R.id.img_read_external)
    ImageButton imgReadExternal;

    @BindView(R.id.img_write_external)
    ImageButton imgWriteExternal;

    @BindView(R.id.img_record_audio)
    ImageButton imgRecordAudio;

    @BindView(R.id.img_bluetooth_permission)
    ImageButton imgBluetooth;

    @BindView(R.id.img_phone_state_permission)
    ImageButton imgPhoneState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_activity_permission_settings);
        updateUI();

        // The same name is passed to mixPanelTrack in onPause, pairing this call with that one.
        getApp().mixPanelDurationTrack("PermissionSettings#Time");
        getApp().mixPanelTrack("PermissionSettings@");
    }

    @Override
    protected void onPause() {
        super.onPause();
        getApp().mixPanelTrack("PermissionSettings#Time");
    }

    /**
     * Refreshing on resume picks up grants the user changed in the system settings screen opened
     * from the denial dialog.
     */
    @Override
    public void onResume(){
        super.onResume();
        updateUI();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The action bar's up arrow is handled as Back, after logging its own event; other
            // items go to the superclass.
            case android.R.id.home:
                getApp().mixPanelTrack("PermissionSettings@Back");
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each row is set independently from the live grant state, so the method can run any number of
     * times.
     */
    private void updateUI(){
        if(checkSinglePermission(Manifest.permission.CAMERA)) {
            imgCamera.setImageResource(R.drawable.ic_done_222_24dp);
        } else {
            imgCamera.setImageResource(R.drawable.ic_close_222_24dp);
        }
        if(checkSinglePermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            imgReadExternal.setImageResource(R.drawable.ic_done_222_24dp);
        } else {
            imgReadExternal.setImageResource(R.drawable.ic_close_222_24dp);
        }
        if(checkSinglePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            imgWriteExternal.setImageResource(R.drawable.ic_done_222_24dp);
        } else {
            imgWriteExternal.setImageResource(R.drawable.ic_close_222_24dp);
        }
        if(checkSinglePermission(Manifest.permission.BLUETOOTH)) {
            imgBluetooth.setImageResource(R.drawable.ic_done_222_24dp);
        } else {
            imgBluetooth.setImageResource(R.drawable.ic_close_222_24dp);
        }
        // Location shows a tick only when both coarse and fine location are granted; if either one
        // is missing, it shows a cross.
        if(checkSinglePermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if(checkSinglePermission(Manifest.permission.ACCESS_FINE_LOCATION))
                imgLocation.setImageResource(R.drawable.ic_done_222_24dp);
            else imgLocation.setImageResource(R.drawable.ic_close_222_24dp);
        } else {
            imgLocation.setImageResource(R.drawable.ic_close_222_24dp);
        }
        if(checkSinglePermission(Manifest.permission.RECORD_AUDIO)) {
            imgRecordAudio.setImageResource(R.drawable.ic_done_222_24dp);
        } else {
            imgRecordAudio.setImageResource(R.drawable.ic_close_222_24dp);
        }
        if(checkSinglePermission(Manifest.permission.READ_PHONE_STATE)) {
            imgPhoneState.setImageResource(R.drawable.ic_done_222_24dp);
        } else {
            imgPhoneState.setImageResource(R.drawable.ic_close_222_24dp);
        }
    }


    @OnClick(R.id.camera_layout)
    void onClickCamera() {
        getApp().mixPanelTrack("PermissionSettings@Camera");
        // When the permission is already held, a tap only sets the tick again and no request is
        // made.
        if (checkSinglePermission(Manifest.permission.CAMERA)) {
            imgCamera.setImageResource(R.drawable.ic_done_222_24dp);
        } else {
            requestPermission(Manifest.permission.CAMERA, CAMERA_PERMISSION_GRANTED_REQUEST_CODE);
        }
    }

    @OnClick(R.id.location_layout)
    void onClickLocation() {
        getApp().mixPanelTrack("PermissionSettings@Location");
        // Coarse is requested first, and fine only once coarse is held, so starting from neither
        // granted the row needs two requests before it shows a tick.
        if (checkSinglePermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (checkSinglePermission(Manifest.permission.ACCESS_FINE_LOCATION))
                imgLocation.setImageResource(R.drawable.ic_done_222_24dp);
        else requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, LOCATION_PERMISSION_GRANTED_REQUEST_CODE);
        } else {
            requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION, LOCATION_PERMISSION_GRANTED_REQUEST_CODE);
        }
    }

    @OnClick(R.id.read_ex_storage_layout)
    void onClickReadExStorage() {
        getApp().mixPanelTrack("PermissionSettings@ReadExternalStorage");
        if (checkSinglePermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            imgReadExternal.setImageResource(R.drawable.ic_done_222_24dp);
        } else requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, READ_PERMISSION_GRANTED_REQUEST_CODE);

    }

    @OnClick(R.id.write_ex_storage_layout)
    void onClickWriteExStorage() {
        getApp().mixPanelTrack("PermissionSettings@WriteExternalStorage");
        if (checkSinglePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            imgWriteExternal.setImageResource(R.drawable.ic_done_222_24dp);
        } else requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, WRITE_PERMISSION_GRANTED_REQUEST_CODE);
    }

    @OnClick(R.id.record_audio_layout)
    void onClickRecordAudio() {
        getApp().mixPanelTrack("PermissionSettings@RecordAudio");
        if (checkSinglePermission(Manifest.permission.RECORD_AUDIO)) {
            imgRecordAudio.setImageResource(R.drawable.ic_done_222_24dp);
        } else requestPermission(Manifest.permission.RECORD_AUDIO, RECORD_PERMISSION_GRANTED_REQUEST_CODE);
    }

    @OnClick(R.id.bluetooth_permission_layout)
    void onClickBluetooth() {
        getApp().mixPanelTrack("PermissionSettings@Bluetooth");
        if (checkSinglePermission(Manifest.permission.BLUETOOTH)) {
            imgBluetooth.setImageResource(R.drawable.ic_done_222_24dp);
        } else requestPermission(Manifest.permission.BLUETOOTH, BLUETOOTH_PERMISSION_GRANTED_REQUEST_CODE);
    }

    @OnClick(R.id.phone_state_permission_layout)
    void onClickPhonestate() {
        getApp().mixPanelTrack("PermissionSettings@PhoneState");
        if (checkSinglePermission(Manifest.permission.READ_PHONE_STATE)) {
            imgPhoneState.setImageResource(R.drawable.ic_done_222_24dp);
        } else requestPermission(Manifest.permission.READ_PHONE_STATE, PHONE_STATE_PERMISSION_GRANTED_REQUEST_CODE);
    }

    /**
     * Gathers every permission in mPermissions that is not granted and, if there are any, asks for
     * them all in one system request. The result is true only when nothing was missing. A grant
     * from that request is not reflected, because the answer arrives later in
     * onRequestPermissionsResult. Example: with only CAMERA and RECORD_AUDIO missing, one request
     * for those two is sent and false is returned.
     */
    private boolean checkAllPermissions() {
        notGrantedPermissions = new ArrayList<>();
        for (String permission : mPermissions) {
            if (!checkSinglePermission(permission)) {
                notGrantedPermissions.add(permission);
            } else {
                notGrantedPermissions.remove(permission);
            }
        }

        if (!notGrantedPermissions.isEmpty()) {
            requestPermissions(notGrantedPermissions);
        }

        return notGrantedPermissions.isEmpty();
    }

    private boolean checkSinglePermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    // All requests share one request code; the per-permission code is not used.
    private void requestPermission(String permission, int code) {
        ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_GRANTED_REQUEST_CODE);
    }

    private void requestPermissions(ArrayList<String> permissions) {
        // toArray with a zero-length array lets the list allocate a String array of its own size,
        // in list order.
        ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), PERMISSION_GRANTED_REQUEST_CODE);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked. A single-permission request is decided by that one
        // answer. For a multi-permission request from checkAllPermissions, a grant of the first
        // permission refreshes the icons even if later ones were denied, and a denial of the first
        // opens the dialog. An empty result array, which the system sends when the request is
        // cancelled, also leads to the dialog.
        if (requestCode == PERMISSION_GRANTED_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                updateUI();
            } else {
                // The dialog has an empty title. Yes logs an event and opens the system's app
                // details screen for the package in the URI, where permissions can be changed by
                // hand; No only logs an event.
                AlertDialogUtility.showAlertDialog(this,"", getString(R.string.permission_never_ask), getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getApp().mixPanelTrack("PermissionSettings@DenyAlertdialogYes");
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:io.almetec.android.home3d"));
                                startActivity(intent);
                            }
                        },
                        getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getApp().mixPanelTrack("PermissionSettings@DenyAlertdialogNo");
                            }
                        });
            }
        }
    }
}
