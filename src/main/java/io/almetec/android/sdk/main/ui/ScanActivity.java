/*
 * Scans for nearby Bluetooth LE devices through RxBleClient, lists the named ones in a
 * RecyclerView and lets the user connect one through the shared BleController. onCreate runs init,
 * which checks for the BLE feature, builds the adapter, starts the permission check and then the
 * first scan. The scanSubscription field doubles as the scanning flag: doScan sets it, and the
 * stream's unsubscribe hook sets it back to null and refreshes the toggle button and progress bar.
 * Picking a result stops the scan and connects. EventBus connection events then either rescan or
 * ask the user to confirm the device, returning RESULT_OK when it is kept.
 */
package io.almetec.android.sdk.main.ui;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.exceptions.BleScanException;
import com.polidea.rxandroidble.scan.ScanFilter;
import com.polidea.rxandroidble.scan.ScanResult;
import com.polidea.rxandroidble.scan.ScanSettings;

import io.almetec.android.sdk.R;
import io.almetec.android.sdk.main.YouVRSDK;
import io.almetec.android.sdk.main.ble.BleController;
import io.almetec.android.sdk.main.ble.BleEvent;
import io.almetec.android.sdk.main.util.AlertDialogUtility;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class ScanActivity extends BaseActivity {

    /**
     * Request code sent with the system enable-Bluetooth intent; both places that ask to turn
     * Bluetooth on use it.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    private final String TAG = "[ScanActivity]";
    @BindView(R.id.scan_toggle_btn)
    Button scanToggleButton;
    @BindView(R.id.scanning)
    ProgressBar progressBar;
    @BindView(R.id.scan_info)
    TextView scanInfo;
    @BindView(R.id.scan_results)
    RecyclerView recyclerView;
    private RxBleClient rxBleClient;
    private ScanResultsAdapter resultsAdapter;
    private RxBleDevice bleDevice;
    /**
     * Non-null exactly while a scan stream is subscribed; isScanning reads only this field.
     */
    private Subscription scanSubscription;
    /**
     * Static, so it reflects whichever instance last started or stopped; the delayed progress
     * hider and the failure handler check it before touching the UI.
     */
    static boolean active = false;

    /**
     * checkAllPermissions walks this array in order and requests only the first missing entry per
     * pass.
     */
    String[] permissions =  {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_selector);


        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // The up arrow is handled in onOptionsItemSelected, which finishes the activity.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }

        init();
    }

    @Override
    protected void onStop () {
        super.onStop();
        // Cleared on stop rather than on pause, so a partly hidden activity still counts as
        // active.
        active = false;
    }

    @Override
    protected void onStart () {
        super.onStart();
        active = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    @OnClick(R.id.scan_toggle_btn)
    public void onScanToggleClick() {
        // Unsubscribing fires the doOnUnsubscribe hook, which nulls scanSubscription, so the
        // button update below already sees the stopped state.
        if (isScanning()) {
            scanSubscription.unsubscribe();
        } else {
            doScan();
        }
        updateButtonUIState();
    }

    public void doScan() {

        Timber.e("doScan");
        // This guard lets init, the permission result and the connection handlers call doScan
        // without starting a second scan.
        if (isScanning())
            return;
        Timber.e("doScan2");

        // Drops any existing device connection first, so a new scan does not run alongside a link
        // left from an earlier pick.
        disconnectAll();


        // Clears the list so each scan shows only the devices it finds itself.
        resultsAdapter.clearScanResults();

        if (scanSubscription != null)
            scanSubscription.unsubscribe(); // avoid multiple subscriptions


        // Low-latency mode with every-match callbacks and an empty filter reports all
        // advertisements. filterScanResult then drops devices without a name, and results move to
        // the main thread because the adapter updates views.
        scanSubscription = rxBleClient.scanBleDevices(
                new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                        .build(),
                new ScanFilter.Builder()
                        .build()
        )
                .filter(scanResult -> filterScanResult(scanResult))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnUnsubscribe(() -> clearSubscription())
                .subscribe(resultsAdapter::addScanResult, throwable -> onScanFailure(throwable));

        // Runs right after the assignment, so the button reads Stop and the progress bar shows.
        updateButtonUIState();
    }

    /**
     * Keeps only devices that advertise a non-empty name.
     */
    private boolean filterScanResult(ScanResult scanResult) {
        if (TextUtils.isEmpty(scanResult.getBleDevice().getName())) return false;
        String name = scanResult.getBleDevice().getName().toUpperCase();
        return true;
    }

    private void disconnectAll() {

        // Emits null on the disconnect trigger until no observer is left, so the loop ends only
        // when each observer detaches in response to an emission.
        while (BleController.getDefault().getDisconnectTriggerSubject().hasObservers())
            BleController.getDefault().getDisconnectTriggerSubject().onNext(null);

    }


    private void init() {
        // Without BLE support the activity finishes before the client or adapter is set, so no
        // scan starts.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        rxBleClient = YouVRSDK.getRxBleClient();

        // The adapter must exist before doScan, because the scan clears it and feeds results into
        // it.
        initDeviceAdapter();

        doScan();
    }

    private boolean isScanning() {
        return scanSubscription != null;
    }

    /**
     * Only a BleScanException gets user feedback; other errors end here silently.
     */
    private void onScanFailure(Throwable throwable) {
        if (throwable instanceof BleScanException) {
            handleBleScanException((BleScanException) throwable);
        }
    }

    /**
     * Called by the scan stream's unsubscribe hook, whether the unsubscribe came from the toggle,
     * onPause, a new scan or a tap on a result.
     */
    private void clearSubscription() {
        scanSubscription = null;
        updateButtonUIState();
    }

    private void updateButtonUIState() {
        scanToggleButton.setText(isScanning() ? R.string.action_stop : R.string.scan);
        progressBar.setVisibility(isScanning() ? View.VISIBLE : View.INVISIBLE);
    }

    private void handleBleScanException(BleScanException bleScanException) {

        // BLUETOOTH_DISABLED asks the system to turn Bluetooth on instead of showing a toast.
        // Unlisted reasons get the generic text.
        if (bleScanException.getReason() == BleScanException.BLUETOOTH_DISABLED) {
            bluetoothEnablingDialog();
        } else {
            final String text;

            switch (bleScanException.getReason()) {
                case BleScanException.BLUETOOTH_NOT_AVAILABLE:
                    text = "Bluetooth is not available";
                    break;
                case BleScanException.BLUETOOTH_DISABLED:
                    text = "Enable bluetooth and try again";
                    bluetoothEnablingDialog();
                    break;
                case BleScanException.LOCATION_PERMISSION_MISSING:
                    text = "On Android 6.0 location permission is required. Implement Runtime Permissions";
                    break;
                case BleScanException.LOCATION_SERVICES_DISABLED:
                    text = "Location services needs to be enabled on Android 6.0";
                    break;
                case BleScanException.UNDOCUMENTED_SCAN_THROTTLE:
                    // The retry delay is whole seconds with the fraction dropped: a suggestion
                    // 30,500 ms ahead shows "Try in 30 seconds".
                    text = String.format(
                            Locale.getDefault(),
                            "Android 7+ does not allow more scans. Try in %d seconds",
                            secondsTill(bleScanException.getRetryDateSuggestion())
                    );
                    break;
                case BleScanException.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                    text = "Failed to register application for bluetooth scan";
                    break;
                case BleScanException.SCAN_FAILED_FEATURE_UNSUPPORTED:
                    text = "Scan with specified parameters is not supported";
                    break;
                case BleScanException.SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES:
                    text = "Scan cannot connect due to limited hardware resources";
                    break;
                case BleScanException.SCAN_FAILED_ALREADY_STARTED:
                    text = "Scan with the same filters is already started";
                    break;
                case BleScanException.SCAN_FAILED_INTERNAL_ERROR:
                    text = "Scan failed due to internal error";
                    break;
                default:
                    text = "Unable to connect scanning";
                    break;

            }

            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Gives a negative count if the suggested date has already passed.
     */
    private long secondsTill(Date retryDateSuggestion) {
        return TimeUnit.MILLISECONDS.toSeconds(retryDateSuggestion.getTime() - System.currentTimeMillis());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void bluetoothEnablingDialog() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Scanning stops whenever the activity leaves the foreground; onResume does not restart
        // it, so the user must tap the toggle.
        if (isScanning()) {
            scanSubscription.unsubscribe();
        }
    }

    private void initDeviceAdapter() {

        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        resultsAdapter = new ScanResultsAdapter();
        recyclerView.setAdapter(resultsAdapter);
        // Maps the tapped view back to its adapter position and ignores positions that have no
        // result.
        resultsAdapter.setOnAdapterItemClickListener(view -> {
            final int childAdapterPosition = recyclerView.getChildAdapterPosition(view);
            final ScanResult itemAtPosition = resultsAdapter.getItemAtPosition(childAdapterPosition);
            if (itemAtPosition != null) {
                onAdapterItemClick(itemAtPosition);
            }
        });

        // Runs the permission check once the adapter exists; if a permission is missing, granting
        // it later leads to a scan through onRequestPermissionsResult.
        checkAllPermissions();
    }


    private void onAdapterItemClick(ScanResult scanResult) {
        // Stops a running scan through the toggle path, so the button state updates as well.
        if (isScanning()) {
            onScanToggleClick();
        }

        // The address is stored before disconnectAll and connect, so the controller already has
        // the chosen address when connect is called.
        BleController.getDefault().setMacAddress(scanResult.getBleDevice().getMacAddress());

        disconnectAll();
        BleController.getDefault().connect();
        progressDialog.setMessage(getString(R.string.connecting));
        showProgress();
        // After 7000 ms the progress is hidden if the activity is still active, even when no
        // connection event has arrived.
        new Handler().postDelayed(() -> {
            if (active)
                runOnUiThread(() -> hideProgress());
        }, 7000);
    }




    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionFailed(BleEvent.ConnectionFailureEvent event) {
        // Ignores failures while the activity is stopped, so a failure in the background does not
        // start a scan.
        if (!ScanActivity.active)
            return;

        // ThreadMode.MAIN already delivers on the main thread, where runOnUiThread runs the block
        // at once.
        runOnUiThread(() -> {
            YouVRSDK.sdk().myDB().putDeviceAddress("");

            hideProgress();

            Toast.makeText(getApplicationContext(), R.string.ble_failed_connection,   Toast.LENGTH_SHORT).show();

            // Restarts scanning so the user can pick again.
            doScan();


        });


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionReceived(BleEvent.ConnectionReceivedEvent event) {
        // Unlike the failure handler, this runs whether or not the activity is active.
        BleController.getDefault().rotateRight(20);

        // hideProgress gets a callback that opens the confirmation dialog, so the dialog follows
        // the progress dialog closing.
        runOnUiThread(() -> hideProgress(dialog -> showConfirmDeviceDialog() ));



    }

    void showConfirmDeviceDialog () {
        // A null or empty device name falls back to the unnamed label.
        String deviceName = BleController.getDefault().getBleDevice().getName();
        deviceName = TextUtils.isEmpty(deviceName) ? getString(R.string.unnamed) : deviceName;

        // Offers three choices. Keeping the device stops the controller, returns RESULT_OK and
        // finishes. Rejecting it stops the controller, clears the saved address and rescans.
        // Rotating again reopens this same dialog.
        AlertDialogUtility.showAlertDialog(this,
                getString(R.string.approve_your_device),
                getString(R.string.ble_connected_to_device, deviceName),
                getString(R.string.yes_save_it), (dialog, which) -> {
                    BleController.getDefault().stop();
                    setResult(RESULT_OK);
                    finish();
                },
                getString(R.string.no_scan_again), (dialog, which) -> {
                    BleController.getDefault().stop();
                    YouVRSDK.sdk().myDB().putDeviceAddress("");
                    doScan();
                },
                getString(R.string.rotate_again), (dialog, which) -> {
                    BleController.getDefault().rotateRight(20);
                    showConfirmDeviceDialog();

                }

        );
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked; requestPermission asks for one permission at a
        // time, so there is only one result.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            // Re-running the check requests the next missing permission, if any. For example, with
            // CAMERA granted but ACCESS_FINE_LOCATION missing, that permission is requested and
            // this path repeats after its answer.
            if (checkAllPermissions()) {

                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                // With all permissions held, scanning starts at once only when Bluetooth is on;
                // otherwise the system is asked to enable it.
                if (!mBluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                } else {
                    doScan();

                }
            }
        }
    }


    private boolean checkAllPermissions() {
        // Returns true only when every listed permission is granted, stopping at the first missing
        // one.
        for (String permission : permissions) {
            if (!checkSinglePermission(permission)) {
                requestPermission(permission);
                return false;
            }
        }
        return true;
    }

    private boolean checkSinglePermission(String permission) {
        int permissionCheck = checkCallingOrSelfPermission(permission);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission(String permission) {
        ActivityCompat.requestPermissions(
                this, new String[]{permission}, REQUEST_PERMISSIONS);
    }


}
