/*
 * Base for camera screens that drive a Bluetooth rotator through the shared BleController. Each
 * resume checks for a saved device address and a live connection, and opens ScanActivity for a
 * result when either is missing. BLE events arrive through EventBus subscriptions on the main
 * thread and are passed to hooks that subclasses implement or override, such as onRotationDone and
 * onRemoteCameraBtnClick. Starting a capture stops the controller's timer, and stopping the
 * capture or leaving the screen starts it again. A lost connection, or the device turning off,
 * ends the capture and shows a dialog that offers the scanner or a timed reconnect attempt.
 */
package io.almetec.android.sdk.main.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import io.almetec.android.sdk.R;
import io.almetec.android.sdk.main.YouVRSDK;
import io.almetec.android.sdk.main.ble.BleController;
import io.almetec.android.sdk.main.ble.BleEvent;
import io.almetec.android.sdk.main.ui.CreatePanoActivity;
import io.almetec.android.sdk.main.ui.ScanActivity;
import io.almetec.android.sdk.main.util.AlertDialogUtility;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public abstract class CoreBleCameraActivity extends BaseCameraActivity {
    @Override
    public void onResume() {
        super.onResume();
        // An empty or null stored address means no rotator has been chosen yet, so the scanner
        // opens instead of a connection check.
        if (TextUtils.isEmpty(YouVRSDK.sdk().myDB().getDeviceAddress())) {
            startBleActivity();
        } else {
            // The stored address is handed to the controller on every resume, before the
            // connection check, so the check refers to that device.
            BleController.getDefault().setMacAddress(YouVRSDK.sdk().myDB().getDeviceAddress());
            if (!BleController.getDefault().isConnected())
                startBleActivity();
            else {
                Timber.e("Connected");
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The timer runs while the screen is stopped or idle; startTakingPhotos stops it for the
        // length of a capture.
        BleController.getDefault().startTimer();
    }

    @Override
    public void startTakingPhotos() {
        ui().setCurrentShot(0);
        if (uCamera != null) {
            // Stopping before starting makes a second press restart the run from shot 0 rather
            // than add to a run in progress.
            uCamera.stopTakingPhotos();
            uCamera.startTakingPhotos();
        }
        ui().startCapturing();
        BleController.getDefault().stopTimer();
    }

    @Override
    public void stopTakingPhotos(boolean connectCamera) {
        if (uCamera != null) {
            uCamera.stopTakingPhotos();
        }
        // The camera is closed and reopened only when connectCamera is true; stopByBluetoothError
        // and onActivityResult pass false, so the camera is left as it is.
        if (uCamera != null && connectCamera) {
            uCamera.stopCamera();
            uCamera.connectCamera();
        }
        ui().setSavedShots(0);
        ui().setCurrentShot(0);
        ui().startPreview();
        BleController.getDefault().startTimer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionFailed(BleEvent.ConnectionFailureEvent event) {
        Timber.e("onConnectionFailed");
        onConnectionFailed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionReceived(BleEvent.ConnectionReceivedEvent event) {
        Timber.e("onConnectionReceived");
        onConnectionSuccess();
        hideProgress();
    }


    /**
     * Called when the rotator reports a finished rotation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationReceived(BleEvent.NotificationReceivedEvent event) {
        Timber.e("onNotificationReceived");
        onRotationDone();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoteControllerEventRecieved(BleEvent.RemoteControllerEvent event) {
        // Commands other than MODE, CAMERA and OFF fall through the switch and are ignored.
        switch (event.getCommand()) {
            case MODE:
                Timber.e("onMode changed");
                onModeChanged();
                break;
            case CAMERA:
                Timber.e("onCapture changed");
                onRemoteCameraBtnClick();
                break;
            case OFF:
                Timber.e("onTurned off");
                onDeviceTurnedOff();
                break;

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBatteryLevelChangedEvent(BleEvent.BatteryLevelChangedEvent event) {
        Timber.e("Battery level changed " + event.getBatteryLevel());
        onBatteryLevelChanged(event.getBatteryLevel());
    }

    void onDeviceTurnedOff(){
        // A turned-off device is handled the same way as a lost connection: the capture ends and
        // the error dialog is shown.
        onConnectionFailed();
    }

    abstract void onRemoteCameraBtnClick();

    abstract void onRotationDone();

    void onBatteryLevelChanged(int percent) {
        if (batteryStatusView == null) return;
        // Visibility is set at once, while the icon change is posted to the UI thread. A null view
        // means the level is dropped.
        batteryStatusView.setVisibility(View.VISIBLE);
        runOnUiThread(() -> {
            int batteryResourceId;
            // Levels map to icons in steps of 20. For example, 45 is not below 40 but is below 60,
            // so it shows battery_50. Values of 80 and above show battery_100, and anything under
            // 20, including negative values, shows battery_20.
            if (percent < 20)
                batteryResourceId = R.mipmap.battery_20;
            else if (percent < 40)
                batteryResourceId = R.mipmap.battery_30;
            else if (percent < 60)
                batteryResourceId = R.mipmap.battery_50;
            else if (percent < 80)
                batteryResourceId = R.mipmap.battery_75;
            else
                batteryResourceId = R.mipmap.battery_100;
            batteryStatusView.setImageResource(batteryResourceId);
        });

    }


    protected void rotateCommand(int mRotatorSpeed) {
        BleController.getDefault().rotateRight(mRotatorSpeed);
    }

    protected void rotateCommandSlow(int mRotatorSpeed) {

        // The slowest speed is set on the controller first, and then the same rotateRight call as
        // in rotateCommand is sent with the given value.
        BleController.getDefault().setSpeedSlowest();
        rotateCommand(mRotatorSpeed);
    }

    protected void stopRotating() {
        // Sends the same rotate command as rotateCommand, with a speed of 0.
        BleController.getDefault().rotateRight(0);
    }


    abstract void rotateCommand();

    void onConnectionSuccess() {
        hideProgress();
        AlertDialogUtility.dismissDialog();
    }

    void onConnectionFailed() {
        // Posted to the UI thread because the dialog and progress calls in stopByBluetoothError
        // touch views.
        runOnUiThread(this::stopByBluetoothError);
    }

    protected void stopByBluetoothError() {

        hideProgress();
        AlertDialogUtility.dismissDialog();
        // The connected flag is cleared and the capture is ended before the dialog appears, so
        // either button starts from an idle state.
        myDB().putDeviceConnected(false);
        stopTakingPhotos(false);
        DialogInterface.OnClickListener okListener = (dialogInterface, which) -> {
            // The positive button sends the user back to the scanner to pick or reconnect a
            // device.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                dialogInterface.dismiss();
                if (myDB().getDeviceConnected())
                    myDB().putDeviceConnected(false);
                refreshUI();
                startBleActivity();
            }
        };
        DialogInterface.OnClickListener cancelListener = (dialogInterface, which) -> {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                // The negative "try again" button first checks the live connection. If the
                // connection came back in the meantime, it only closes the dialog and the progress
                // view.
                if (isBleConnected()) {
                    hideProgress();
                    AlertDialogUtility.dismissDialog();
                } else {
                    refreshUI();
                    progressDialog.setMessage(getString(R.string.try_to_connect));
                    showProgress();
                    // The connection is checked again after 7000 ms. If it is still down,
                    // stopByBluetoothError runs again, so each "try again" press gives one
                    // 7-second attempt.
                    BleController.getDefault().connect();
                    // Give the reconnect attempt a few seconds before reporting failure again
                    new Handler().postDelayed(() -> {
                        runOnUiThread(() -> {
                            hideProgress();
                        });
                        if (!BleController.getDefault().isConnected())
                            stopByBluetoothError();
                        else {
                            Timber.e("Connected");
                        }
                        Timber.e("TIMEOUT");
                    }, 7000);
                }
            }
        };
        // The listeners are built before this check, but no dialog is shown on an activity that is
        // finishing.
        if (isFinishing()) {
            Timber.e("Activity is finished");
            return;
        }
        AlertDialogUtility.showAlertDialog(this, getString(R.string.app_name), getString(R.string.rotator_connection_error), getString(R.string.ok), okListener, getString(R.string.sdk_try_again), cancelListener);
    }

    void startBleActivity() {
        Intent intent = new Intent(this, ScanActivity.class);
        intent.putExtra(CreatePanoActivity.EXTRA_REQUEST_CODE, CreatePanoActivity.REQUEST_DEVICE_SELECT);
        startActivityForResult(intent, CreatePanoActivity.REQUEST_DEVICE_SELECT);
    }

    boolean isBleConnected() {
        return BleController.getDefault().isConnected();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three conditions must hold. A cancelled scan, another request code, or an OK result
        // without a live connection each end the capture without reconnecting the camera.
        if (resultCode == Activity.RESULT_OK && requestCode == CreatePanoActivity.REQUEST_DEVICE_SELECT && isBleConnected()) {
            hideProgress();
            AlertDialogUtility.dismissDialog();
        } else {
            stopTakingPhotos(false);
        }
    }

    /**
     * Called when the mode button on the remote controller is pressed.
     */
    void onModeChanged(){  }
}
