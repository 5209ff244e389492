/*
 * Starts a panorama capture in the mode named by the caller's EXTRA_REQUEST_CODE, once every
 * runtime permission is granted. start() sends that mode to a camera activity, sometimes after a
 * one-time guide screen. Camera results come back through onActivityResult: a cancel ends this
 * activity, a switch action starts another mode, and a finished panorama gets XMP metadata before
 * it is returned to the caller. The activity's own intent is the shared state; it is rewritten to
 * carry the camera type and the new mode, and all its extras are copied into every child intent.
 */
package io.almetec.android.sdk.main.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import io.almetec.android.sdk.R;
import io.almetec.android.sdk.camera.ocamera.ECamera;
import io.almetec.android.sdk.camera.ocamera.osc.CaptureMoreActivity;
import io.almetec.android.sdk.main.service.model.Pano;
import io.almetec.android.sdk.main.ui.activity.CalibrationCameraActivity;
import io.almetec.android.sdk.main.ui.activity.Gear360Activity;
import io.almetec.android.sdk.main.ui.activity.TimeLapseCameraActivity;
import io.almetec.android.sdk.main.ui.activity.UHandheldCameraActivity;
import io.almetec.android.sdk.main.ui.activity.URotatorCameraActivity;
import io.almetec.android.sdk.main.ui.guide.GuideAlmeTecActivity;
import io.almetec.android.sdk.main.util.AlertDialogUtility;
import io.almetec.android.sdk.main.util.XmpInterface;

import java.util.ArrayList;

public class CreatePanoActivity extends BaseActivity {
    /**
     * Values of EXTRA_REQUEST_CODE that start() dispatches on; they are read from the launching
     * intent, not passed to startActivityForResult.
     */
    public static final int REQUEST_CODE_CAMERA_WITH_THETA = 5456;
    public static final int REQUEST_CODE_CAMERA_WITH_GEAR360 = 5457;
    public static final int REQUEST_CODE_CAMERA_WITH_ROTATOR = 5453;
    public static final int REQUEST_CODE_CAMERA_WITH_ROTATOR_ONLY = 5454;
    public static final int REQUEST_CODE_CAMERA_CALIBRATE = 5458;
    public static final int REQUEST_CODE_CAMERA_WITH_HANDHELD = 5455;
    public static final int REQUEST_CODE_CAMERA_FOR_TIMELAPSE = 5462;
    public static final int REQUEST_CODE_LG360 = 5463;
    public static final int REQUEST_CODE_VIDEO_RECORDER = 5465;

    /**
     * The one request code used for runtime permissions; onRequestPermissionsResult ignores
     * results under any other code.
     */
    private static final int PERMISSION_GRANTED_REQUEST_CODE = 0x0;

    public static final String EXTRA_MSG_TOUR_ID = "EXTRA_MSG_TOUR_ID";
    public static final String EXTRA_MSG_IMAGES = "EXTRA_MSG_IMAGES";
    public static final int REQUEST_CODE_PRE_CONFIG = 5460;
    /**
     * A non-empty value under EXTRA_TOKEN is saved through myDB().putToken in onCreate, before any
     * capture flow begins.
     */
    public static String EXTRA_TOKEN = "EXTRA_TOKEN";
    public static String EXTRA_CAPTURING_MODE = "EXTRA_CAPTURING_MODE";
    public static String EXTRA_REQUEST_CODE = "EXTRA_REQUEST_CODE";
    public static String EXTRA_PANO_JSON = "EXTRA_PANO_JSON";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs on every creation, including recreation; a missing or empty token leaves the
        // stored one unchanged.
        if (!TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_TOKEN))) {
            myDB().putToken(getIntent().getStringExtra(EXTRA_TOKEN));
        }

        // A recreated activity keeps its running capture screen, so the flow is not started again.
        if (savedInstanceState == null)
            init();
        else
            isCaptureStarted = hasAllPermissions();
    }


    /**
     * When a permission is missing, checkAllPermissions has already sent the request and returns
     * false; capture then starts from onRequestPermissionsResult or onResume.
     */
    void init() {
        if (checkAllPermissions())
            start();
    }

    void start() {
        // Set before dispatching so that onResume, which also runs when a child activity returns,
        // does not start a second capture.
        isCaptureStarted = true;
        // An absent extra reads as 0, which matches no case and goes to default.
        switch (getIntent().getIntExtra(EXTRA_REQUEST_CODE, 0)) {
            case REQUEST_CODE_CAMERA_WITH_ROTATOR:
                startCameraForRotatorActivity(false);
                break;

            case REQUEST_CODE_CAMERA_FOR_TIMELAPSE:
                startCameraTimelapse();
                break;

            case REQUEST_CODE_CAMERA_WITH_ROTATOR_ONLY:
                startCameraForRotatorOnlyActivity();
                break;

            case REQUEST_CODE_CAMERA_CALIBRATE:
                startCameraForCalibration();
                break;

            case REQUEST_CODE_CAMERA_WITH_HANDHELD:
                startCameraForHandheld(false);
                break;

            case REQUEST_CODE_CAMERA_WITH_THETA:
                startCameraForTheta();
                break;

            case REQUEST_CODE_CAMERA_WITH_GEAR360:
                startCameraForGear360();
                break;

            case REQUEST_CODE_LG360:
                startCameraForLG360();
                break;
            case REQUEST_CODE_INSTA360:
                startCameraForInsta360();
                break;
            default:
                setResult(RESULT_CANCELED);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the first resume, capture starts here once every permission has been granted,
        // for example in the system settings.
        if (!isFirstRunning && !isCaptureStarted && hasAllPermissions())
            start();
        isFirstRunning = false;
    }

    /**
     * Checks without requesting, stopping at the first permission that is not granted; used on
     * recreation and in onResume.
     */
    private boolean hasAllPermissions() {
        for (String permission : mPermissions) {
            if (!checkSinglePermission(permission))
                return false;
        }
        return true;
    }

    /**
     * The guide opens only while isNeedTutorial is true and the stored Theta flag is false.
     * Clearing isNeedTutorial means that when the guide returns RESULT_OK and start() runs again,
     * the else branch opens the camera.
     */
    void startCameraForTheta() {
        if (isNeedTutorial && !myDB().getThetaGuideShown()) {
            Intent myIntent = new Intent(getApplicationContext(), GuideAlmeTecActivity.class);
            if (getIntent().getExtras() != null) {
                myIntent.putExtras(getIntent().getExtras());
                // The guide code is added only when there are extras to copy, so a launch without
                // extras reaches the guide without it.
                myIntent.putExtra(GuideAlmeTecActivity.EXTRA_GUIDE_REQUEST_CODE, GuideAlmeTecActivity.THETA_GUIDE_CODE);
            }
            startActivityForResult(myIntent, REQUEST_TUTORIAL);

            isNeedTutorial = false;
        } else {
            Intent myIntent = new Intent(getApplicationContext(), CaptureMoreActivity.class);
            // The camera type is put on this activity's own intent before putExtras copies all of
            // it, so the child gets it; this also makes getExtras() non-null.
            getIntent().putExtra(CaptureMoreActivity.EXTRA_CAMERA_TYPE, ECamera.THETA);
            if (getIntent().getExtras() != null) {
                myIntent.putExtras(getIntent().getExtras());
            }
            startActivityForResult(myIntent, REQUEST_STITCH);

        }
    }

    /**
     * There is no guide step for this mode: it goes straight to CaptureMoreActivity, which reads
     * ECamera.INSTA360 from the copied extras.
     */
    private void startCameraForInsta360() {
        Intent myIntent = new Intent(getApplicationContext(), CaptureMoreActivity.class);
        getIntent().putExtra(CaptureMoreActivity.EXTRA_CAMERA_TYPE, ECamera.INSTA360);
        if (getIntent().getExtras() != null) {
            myIntent.putExtras(getIntent().getExtras());
        }
        startActivityForResult(myIntent, REQUEST_STITCH);
    }

    private void startCameraForLG360() {
        Intent myIntent = new Intent(getApplicationContext(), CaptureMoreActivity.class);
        getIntent().putExtra(CaptureMoreActivity.EXTRA_CAMERA_TYPE, ECamera.LG360);
        if (getIntent().getExtras() != null) {
            myIntent.putExtras(getIntent().getExtras());
        }
        startActivityForResult(myIntent, REQUEST_STITCH);
    }

    /**
     * Same guide-then-camera pattern as Theta, with the Gear guide flag and code, but the camera
     * is Gear360Activity; the camera-type key still comes from CaptureMoreActivity.
     */
    void startCameraForGear360() {
        if (isNeedTutorial && !myDB().getGearGuideShown()) {
            Intent myIntent = new Intent(getApplicationContext(), GuideAlmeTecActivity.class);
            if (getIntent().getExtras() != null) {
                myIntent.putExtras(getIntent().getExtras());
                myIntent.putExtra(GuideAlmeTecActivity.EXTRA_GUIDE_REQUEST_CODE, GuideAlmeTecActivity.GEAR_GUIDE_CODE);
            }
            startActivityForResult(myIntent, REQUEST_TUTORIAL);

            isNeedTutorial = false;
        } else {
            Intent myIntent = new Intent(getApplicationContext(), Gear360Activity.class);
            getIntent().putExtra(CaptureMoreActivity.EXTRA_CAMERA_TYPE, ECamera.GEAR360);
            if (getIntent().getExtras() != null) {
                myIntent.putExtras(getIntent().getExtras());
            }
            startActivityForResult(myIntent, REQUEST_STITCH);

        }
    }

    /**
     * Rebuilt by every checkAllPermissions call and read by onRequestPermissionsResult; it is
     * assigned before any request is sent.
     */
    ArrayList<String> notGrantedPermissions;

    /**
     * fade is true only on a switch from another camera in onActivityResult, where it plays a
     * slide transition.
     */
    void startCameraForHandheld(boolean fade) {
        if (gyroSupport()) {
            Intent undistroIntent = new Intent(this, UHandheldCameraActivity.class);
            if (getIntent().getExtras() != null) {
                undistroIntent.putExtras(getIntent().getExtras());
            }
            startActivityForResult(undistroIntent, REQUEST_STITCH);
            if (fade) {
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        } else {
            // Without a gyroscope, the dialog either finishes the activity or rewrites
            // EXTRA_REQUEST_CODE to rotator mode and reruns start(). Later restarts, such as after
            // the guide, then also use rotator mode.
            AlertDialogUtility.showAlertDialog(CreatePanoActivity.this, getString(R.string.sdk_warning),
                    getString(R.string.sdk_gyro_warning), getString(R.string.sdk_action_close),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    }, getString(R.string.sdk_use_rotator), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            getIntent().putExtra(EXTRA_REQUEST_CODE, REQUEST_CODE_CAMERA_WITH_ROTATOR);
                            start();
                        }
                    });
        }
    }

    void startCameraForRotatorActivity(boolean fade) {
        // Uses the general guide flag and adds no guide code, so the guide receives only the
        // caller's extras.
        if (isNeedTutorial && !myDB().getGuideShown()) {
            Intent myIntent = new Intent(getApplicationContext(), GuideAlmeTecActivity.class);
            if (getIntent().getExtras() != null) {
                myIntent.putExtras(getIntent().getExtras());
            }
            startActivityForResult(myIntent, REQUEST_TUTORIAL);

            isNeedTutorial = false;
        } else {
            Intent intentCamera = new Intent(this, URotatorCameraActivity.class);
            if (getIntent().getExtras() != null) {
                intentCamera.putExtras(getIntent().getExtras());
            }
            startActivityForResult(intentCamera, REQUEST_STITCH);
            if (fade) {
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        }
    }

    /**
     * Opens the same URotatorCameraActivity as the rotator path. The copied EXTRA_REQUEST_CODE and
     * the missing transition are what make it differ.
     */
    void startCameraForRotatorOnlyActivity() {
        if (isNeedTutorial && !myDB().getGuideShown()) {
            Intent myIntent = new Intent(getApplicationContext(), GuideAlmeTecActivity.class);
            if (getIntent().getExtras() != null) {
                myIntent.putExtras(getIntent().getExtras());
            }
            startActivityForResult(myIntent, REQUEST_TUTORIAL);

            isNeedTutorial = false;
        } else {
            Intent intentCamera = new Intent(this, URotatorCameraActivity.class);
            if (getIntent().getExtras() != null) {
                intentCamera.putExtras(getIntent().getExtras());
            }
            startActivityForResult(intentCamera, REQUEST_STITCH);

        }
    }

    /**
     * Calibration and time-lapse skip the guide and report back under REQUEST_STITCH like the
     * other cameras.
     */
    void startCameraForCalibration() {
        Intent myIntent = new Intent(getApplicationContext(), CalibrationCameraActivity.class);
        if (getIntent().getExtras() != null) {
            myIntent.putExtras(getIntent().getExtras());
        }
        startActivityForResult(myIntent, REQUEST_STITCH);
    }

    void startCameraTimelapse() {
        Intent myIntent = new Intent(getApplicationContext(), TimeLapseCameraActivity.class);
        if (getIntent().getExtras() != null) {
            myIntent.putExtras(getIntent().getExtras());
        }
        startActivityForResult(myIntent, REQUEST_STITCH);
    }


    /**
     * Decides between handheld capture and the rotator-offer dialog in startCameraForHandheld.
     */
    boolean gyroSupport() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * RESULT_CANCELED from any child, including the guide, cancels and finishes this activity.
     * Result codes other than OK and CANCELED change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult " + requestCode);
        if (resultCode == RESULT_CANCELED) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_PRE_CONFIG) {  // activation
                // An "authError" action from the child is copied onto this intent, which is
                // returned as the result data.
                if (data != null && TextUtils.equals(data.getAction(), "authError")) {
                    getIntent().setAction("authError");
                    setResult(RESULT_OK, getIntent());
                    finish();
                } else {
                    getIntent().setAction("activated");
                    setResult(RESULT_OK);
                    finish();
                }
            } else if (requestCode == REQUEST_TUTORIAL) {
                //next
                start();
            } else if (requestCode == REQUEST_STITCH) {
                // A camera that returns RESULT_OK without data is treated as a cancel.
                if (data == null) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else if (TextUtils.equals(data.getAction(), "switch2Rotator")) {
                    getIntent().putExtra(EXTRA_REQUEST_CODE, REQUEST_CODE_CAMERA_WITH_ROTATOR);
                    startCameraForRotatorActivity(true);
                } else if (TextUtils.equals(data.getAction(), "switch2Handheld")) {
                    getIntent().putExtra(EXTRA_REQUEST_CODE, REQUEST_CODE_CAMERA_WITH_HANDHELD);
                    startCameraForHandheld(true);
                } else {
                    // In capture-many mode the child's data is handed back unchanged, with no Pano
                    // parsing or XMP writing.
                    if (data.getIntExtra(EXTRA_CAPTURING_MODE, 0) == REQUEST_CODE_CAPTURE_MANY) {
                        setResult(RESULT_OK, data);
                        finish();
                    } else
                        onImageCreated(data);
                }
            } else if (requestCode == REQUEST_DEFISHEYE) {
                // Only a toast is shown; the activity stays open and sets no result.
                Toast.makeText(getApplicationContext(), "Defisheye process is completed", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Expects a serialized Pano under EXTRA_PANO_JSON. A missing one cancels; otherwise the same
     * object is also put under "pano", so the caller finds it under both keys.
     */
    void onImageCreated(Intent data) {
        Pano result = (Pano) data.getSerializableExtra(EXTRA_PANO_JSON);
        if (result == null) {
            Log.e(TAG, "Result is null");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Log.e(TAG, "Result pano = " + result.toJsonString());

        // Time-lapse results go back without XMP metadata.
        if (!result.isTimeLapse()) // no write to xmp
            writeXmpData(result);

        data.putExtra("pano", result);

        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Builds the panorama's XMP attributes on the file at result.getPath().
     * saveAttributesForPanorama is called last, after every attribute and limit above is set.
     */
    void writeXmpData(Pano result) {
        //save pano data to xmp
        XmpInterface xmp = new XmpInterface(result.getPath());
        // The last lens value is recorded only for camera types BY_HAND and ALMETEC_ROTATOR; every
        // other type stores -1.
        if (result.getCameraType() == ECamera.BY_HAND || result.getCameraType() == ECamera.ALMETEC_ROTATOR)
            xmp.setAttribute(XmpInterface.uvrLensType, lenset().getLastLensValue());
        else
            xmp.setAttribute(XmpInterface.uvrLensType, -1);

        try {
            // If the package lookup fails, the stack trace is printed and no version attribute is
            // set, while the remaining metadata is still written.
            String vers = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            xmp.setAttribute(XmpInterface.uvrAppVersion, vers);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The minimum and maximum look-at angles come from the Pano, vertical first and then
        // horizontal.
        xmp.setVerticalLimit(result.getVLookAtMin(), result.getVLookAtMax());
        xmp.setHorizontalLimit(result.getHLookAtMin(), result.getHLookAtMax());
        xmp.setPanoData(result.toJsonString());
        xmp.saveAttributesForPanorama(result.getPanoWidth(), result.getPanoHeight());
    }


    /**
     * The seven permissions capture needs. Both check methods loop over this array, and its length
     * is compared with notGrantedPermissions.size() in onRequestPermissionsResult.
     */
    String[] mPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA};

    /**
     * True until the first onResume ends, so the resume right after onCreate does not call start()
     * again.
     */
    private boolean isFirstRunning = true;

    /**
     * Set by start(), or on recreation from hasAllPermissions(); it stops onResume from starting
     * capture twice.
     */
    private boolean isCaptureStarted = false;

    /**
     * Collects every missing permission, asks for all of them in one system request, and returns
     * true only when none are missing. For example, with CAMERA and RECORD_AUDIO denied, the list
     * holds those two, one request is sent and the result is false.
     */
    private boolean checkAllPermissions() {
        notGrantedPermissions = new ArrayList<>();
        for (String permission : mPermissions) {
            if (!checkSinglePermission(permission))
                notGrantedPermissions.add(permission);
            else
                notGrantedPermissions.remove(permission);
        }
        if (!notGrantedPermissions.isEmpty()) {
            requestPermissions(notGrantedPermissions);
        }
        return notGrantedPermissions.isEmpty();
    }

    private boolean checkSinglePermission(String permission) {
        int res = ContextCompat.checkSelfPermission(this, permission);
        return res == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions(ArrayList<String> permissionList) {
        ActivityCompat.requestPermissions(this, permissionList.toArray(new String[0]), PERMISSION_GRANTED_REQUEST_CODE);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,  int[] grantResults) {
        // Success depends only on grantResults[0], but init() checks all permissions again and
        // requests any still missing. An empty grantResults always takes one of the two empty
        // branches, leaving onResume to start capture later.
        if (requestCode == PERMISSION_GRANTED_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //all granted
                init();
            } else if (notGrantedPermissions.size() != mPermissions.length && grantResults.length == 0) {
                //denied
            } else if (grantResults.length == 0 || notGrantedPermissions.size() > mPermissions.length) {
                //cancelled
            }else {
                // The dialog cannot be dismissed by the user. "Yes" asks again for the missing
                // permissions, and the answer comes back to this method; "No" finishes without
                // setting a result.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.permissions_are_not_granted_title));
                builder.setMessage(getString(R.string.permissions_are_not_granted_message));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        checkAllPermissions();
                    }
                });

                builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });
                builder.show();
            }
        }
    }


    /**
     * Request codes for child activities. onActivityResult handles REQUEST_TUTORIAL,
     * REQUEST_STITCH and REQUEST_DEFISHEYE.
     */
    public static int REQUEST_ACTIVATE = 100;
    public static int REQUEST_TUTORIAL = 101;
    public static int REQUEST_DEVICE_SELECT = 103;
    public static int REQUEST_ACTIVATE_PRE_CONFIG = 105;
    public static int REQUEST_STITCH = 104;
    public static int REQUEST_ROTATOR_SELECTION = 106;
    public static int REQUEST_DEFISHEYE = 107;
    public static int REQUEST_RECONNECT_ROTATOR = 108;
    /**
     * Compared with the EXTRA_CAPTURING_MODE value in a camera result, not used as a request code.
     */
    public static final int REQUEST_CODE_CAPTURE_MANY = 5466;
    public static final int REQUEST_CODE_INSTA360 = 5467;

    public static String EXTRA_ROTATOR_RECONNECT_CODE = "EXTRA_ROTATOR_RECONNECT_CODE";
    /**
     * Cleared after the first guide launch, so each instance shows a guide at most once; the
     * stored flags in myDB can also skip it.
     */
    boolean isNeedTutorial = true;

}
