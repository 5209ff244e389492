/*
 * Manages a BLE connection to a rotator device through RxAndroidBle and reports outcomes as
 * EventBus events rather than as return values. connect() opens a shared connection and discovers
 * services. It then recognises the rotator from them and subscribes to notifications on each
 * characteristic of the matched service. Incoming bytes are sorted into remote commands, battery
 * levels or rotation notices. Rotate, stop and battery requests are written over the same shared
 * connection. The write and notification callbacks share the rotator, the remaining angle and the
 * waiting flag, so that Schen-group rotations longer than 20 degrees go out as 20-degree steps,
 * each started by the notification after a successful write.
 */
package io.almetec.android.sdk.main.ble;

import android.app.ActivityManager;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.polidea.rxandroidble.NotificationSetupMode;
import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.RxBleDeviceServices;
import com.polidea.rxandroidble.utils.ConnectionSharingAdapter;

import io.almetec.android.sdk.main.YouVRSDK;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

import timber.log.Timber;

public class BleController {

    /**
     * Single instance, built and initialized on the first getDefault() call.
     */
    private static BleController   instance;
    private String                 TAG = BleController.class.getSimpleName();
    private String                 macAddress;
    private RxBleDevice            bleDevice;
    private RxBleClient            rxBleClient;
    private Rotator                rotator;
    /**
     * Emitting any item on this subject ends the connection through takeUntil in
     * prepareConnectionObservable; callers reach it through getDisconnectTriggerSubject().
     */
    private PublishSubject<Void>   disconnectTriggerSubject = PublishSubject.create();
    /**
     * Shared connection stream set by connect(); write() and writeNotificationCharacteristic()
     * subscribe to it, so they depend on connect() having run first.
     */
    private Observable<RxBleConnection> connectionObservable;
    private Context                context;
    /**
     * Degrees still to turn in a Schen-group rotation after the step in flight; below 20 means no
     * further step is sent.
     */
    private int rotationAngle = 0;
    private Rotator.Direction rotationDirection = Rotator.Direction.RIGHT;
    /**
     * Set when a write succeeds and cleared by the next rotation notification or by stop(), so
     * only the first rotation notification after a write can start the next step.
     */
    private boolean waitingForData = false;
    /**
     * Keeps startTimer() from starting a second polling loop while one is already scheduled.
     */
    private boolean isTimerRunning = false;

    /**
     * A Handler built with no arguments posts to the Looper of the thread that constructs this
     * controller.
     */
    private Handler handler = new Handler(); //creates the timer
    private Runnable runnable = this::afficher; //this function will be called every 10 seconds

    public PublishSubject<Void> getDisconnectTriggerSubject() {
        return disconnectTriggerSubject;
    }

    /**
     * Creates the client lazily from the stored context, so it relies on initialize() having set
     * the context.
     */
    public RxBleClient getRxBleClient() {
        if (rxBleClient == null) {
            rxBleClient = RxBleClient.create(context);
        }
        return rxBleClient;
    }

    /**
     * Later calls return the same instance without initializing it again.
     */
    public static BleController getDefault() {
        if (instance == null) {
            instance = new BleController();
            instance.initialize(YouVRSDK.sdk().getContext());
        }
        return instance;
    }

    public RxBleDevice getBleDevice() {
        // Falls back to the address saved in the SDK database; with neither set it returns null,
        // and connect() then only logs.
        if (TextUtils.isEmpty(macAddress)) macAddress = YouVRSDK.sdk().myDB().getDeviceAddress();
        if (TextUtils.isEmpty(macAddress)) return null;
        setBleDevice(getRxBleClient().getBleDevice(macAddress));
        return bleDevice;
    }

    private void setBleDevice(RxBleDevice bleDevice) {
        this.bleDevice = bleDevice;
    }

    /**
     * Persisting the address lets a later getBleDevice() call find it in the database even when
     * the field is empty.
     */
    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
        setBleDevice(getRxBleClient().getBleDevice(macAddress));
        YouVRSDK.sdk().myDB().putDeviceAddress(macAddress);
    }

    /**
     * Needs to be called before calling {@link #connect()} .
     *
     * @param context Context used to create the BLE client.
     */
    public void initialize(Context context) {
        rxBleClient = RxBleClient.create(context);
        RxBleClient.setLogLevel(3);
        this.context = context;
    }

    /**
     * Connects to the BLE device with the stored MAC address. Upon successful
     * connection the services are discovered.
     */
    public void connect() {
        Timber.e("connect");
        if (getBleDevice() != null) {
            // Each call builds a new observable and replaces the previous one, so later writes and
            // notification setups go through the newest connection.
            connectionObservable = prepareConnectionObservable();
            connectionObservable.subscribe(this::onConnectionReceived, this::onConnectionFailure);
        } else {
            Timber.e("NULL");
        }
    }

    private Observable<RxBleConnection> prepareConnectionObservable() {
        // establishConnection(false) connects directly rather than with auto-connect;
        // ConnectionSharingAdapter lets the write and notification subscribers reuse this one
        // connection instead of opening their own.
        return bleDevice
                .establishConnection(false)
                .takeUntil(disconnectTriggerSubject)
                .doOnUnsubscribe(this::updateUI)
                .compose(new ConnectionSharingAdapter());
    }

    public boolean isConnected() {
        if (bleDevice == null) return false;
        return bleDevice.getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTED;
    }

    private void onConnectionFailure(Throwable throwable) {
        Timber.e("onConnectionFailure");
        postConnectionFailure();
    }

    private void onConnectionReceived(RxBleConnection connection) {
        Timber.e("onConnectionReceived");
        // Results are observed on the main thread, where swapScanResult shows its Toast and posts
        // events.
        connection.discoverServices()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnUnsubscribe(this::updateUI)
                .subscribe(
                        this::swapScanResult,
                        this::onConnectionFailure
                );
    }

    private void onNotificationReceived(byte[] bytes) {
        // Checks run in a fixed order: a remote command first, then a battery level (any value
        // other than -1), and only otherwise a rotation notification.
        Rotator.Command c = rotator.getCommand(bytes);
        if (c != null) {
            postRemoteControllerEvent(c.getCommand());
            printData(bytes, "RCV DATA REMOTE: ");
        } else if (rotator.getBatteryLevel(bytes) != -1) {
            postBatteryLevelChanged(rotator.getBatteryLevel(bytes));
            printData(bytes, "RCV DATA BATTERY: ");
        } else {
            // -1 means a left turn and 1 a right turn; other values post no rotation event but
            // still count as the reply a pending write is waiting for.
            if (rotator.getNotification(bytes) == -1) {
                // rotated left
                postRotateNotification(true);
            } else if (rotator.getNotification(bytes) == 1) {
                // rotated right
                postRotateNotification(false);
            }
            printData(bytes, "RVD:");
            if (!waitingForData) return;
            waitingForData = false;
            // Example: rotate(60, RIGHT) sends 20 and leaves 40; the awaited notifications then
            // call rotate with 40 and then 20, leaving 20 and then 0, and the next one finds 0 and
            // posts NotificationReceivedEvent.
            if (rotationAngle < 20) {
                postNotificationReceived();
            } else {
                rotate(rotationAngle, rotationDirection);
            }
        }
    }

    private void onNotificationSetupFailure(Throwable throwable) {
        Timber.e("Notifications error: " + throwable);
    }

    private void onWriteSuccess(byte[] integer) {
        Timber.e("Write success");
        // Arms onNotificationReceived to continue a stepped rotation or to report its end.
        waitingForData = true;
    }

    private void onWriteFailure(Throwable throwable) {
        Timber.e("Write failed");
        postConnectionFailure();
    }

    /**
     * Detects the rotator from the discovered services and sets up notifications.
     */
    private void swapScanResult(RxBleDeviceServices data) {
        // Log whole services list in th console
        List<BluetoothGattService> services = data.getBluetoothGattServices();
        BluetoothGattService service = null;

        // Okay we need to detect which rotator version is it
        int i = 0;
        // The first service that Rotator.getRotator recognises ends the loop, so service is left
        // pointing at it; the saved last rotator is the fallback that later commands use when
        // rotator is null.
        for (BluetoothGattService serviceTmp : services) {
            service = serviceTmp;
            Timber.e(i++ + "- SERVICE UUID: " + service.getUuid());
            // Rotator version detection
            rotator = Rotator.getRotator(service.getUuid(), bleDevice.getName(), bleDevice.getMacAddress());
            if (rotator != null) {
                YouVRSDK.sdk().myDB().putLastRotator(rotator);
                break;
            }
        }
        if (rotator != null) {
            if (service != null && service.getUuid() != null) {
                // iterating through all characteristics
                List<BluetoothGattCharacteristic> chActual = service.getCharacteristics();
                for (BluetoothGattCharacteristic characteristic : chActual) {
                    Timber.e("------------ Characteristic: " + characteristic.getUuid());
                    Timber.e("Read: " + isCharacteristicReadable(characteristic));
                    Timber.e("Notify: " + isCharacteristicNotifiable(characteristic));
                    Timber.e("Write: " + isCharacteristicWriteable(characteristic));
                    Timber.e("getDescriptors: " + characteristic.getDescriptors().size());
                    // Notifications are requested on every characteristic of the matched service,
                    // not only on those with the notify property.
                    writeNotificationCharacteristic(characteristic);

                }
                // Only AlmeTec rotators get battery polling.
                if (rotator.isAlmeTec()) startTimer();
                postConnectionReceived();
            } else {
                postConnectionFailure();
            }
        } else {
            Toast.makeText(context, "Device is not recognized", Toast.LENGTH_LONG).show();
            postConnectionFailure();
        }
    }


    /**
     * True only when a running process named after this app's package has foreground importance; a
     * null process list counts as background.
     */
    private boolean isAppOnForeground() {
        Context context = YouVRSDK.sdk().getContext();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                    appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reschedules while the timer flag is set, so polling keeps ticking until stopTimer(). A
     * battery request is sent only while the timer flag is set and the app is in the foreground.
     */
    private void afficher() {
        if (isTimerRunning && isAppOnForeground()) requestBatteryLevel();
        if (isTimerRunning) handler.postDelayed(runnable, 10000);
    }

    public void startTimer() {
        if (isTimerRunning) return;
        isTimerRunning = true;
        // Runs the first tick at once: this sends a request straight away and schedules the next
        // tick 10 seconds later.
        runnable.run();
    }

    public void stopTimer() {
        // Both steps matter: removing callbacks drops the pending tick, and clearing the flag
        // keeps a tick that is already running from scheduling another.
        handler.removeCallbacks(runnable);
        isTimerRunning = false;
    }

    /**
     * Formats each byte as two upper-case hex digits plus a space, e.g. {0x0A, 0xFF} gives "0A FF
     * ", and logs that string after the prefix.
     */
    private String printData(byte[] bytes, String text) {
        final StringBuilder stringBuilder = new StringBuilder(bytes.length);
        for (byte byteChar : bytes) {
            stringBuilder.append(String.format("%02X ", byteChar));
        }
        Timber.e(text + stringBuilder);
        return stringBuilder.toString();
    }

    private void write(byte[] bytes) {
        Timber.e("writing");
        // A write without a live connection is reported as a connection failure, which also stops
        // battery polling.
        if ((isConnected() && connectionObservable != null)) {
            connectionObservable
                    .flatMap(rxBleConnection -> rxBleConnection.writeCharacteristic(rotator.getRxUUID(), bytes))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onWriteSuccess, this::onWriteFailure);
        } else {
            postConnectionFailure();
        }
    }

    private void writeNotificationCharacteristic(BluetoothGattCharacteristic readCharacteristic) {
        // Without a live connection the characteristic is skipped without any event.
        if (isConnected()) {
            Timber.e("writeNotificationCharacteristic");
            connectionObservable
                    .flatMap(rxBleConnection -> rxBleConnection.setupNotification(readCharacteristic.getUuid(), NotificationSetupMode.COMPAT))
                    .flatMap(notificationObservable -> notificationObservable)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onNotificationReceived, this::onNotificationSetupFailure);
        }
    }

    public void setSpeedFastest() {
        setSpeed(Rotator.Speed.FASTEST);
    }

    public void setSpeedSlowest() {
        setSpeed(Rotator.Speed.SLOW);
    }

    /**
     * Falls back to the last saved rotator when none was detected in this session; with none saved
     * it posts a connection failure. It only sets the speed on the rotator object and writes no
     * bytes.
     */
    public void setSpeed(Rotator.Speed speed) {
        if (rotator == null) {
            rotator = YouVRSDK.sdk().myDB().getLastRotator();
            if (rotator == null) {
                Timber.e("There is no connected rotator");
                postConnectionFailure();
                return;
            }
        }
        rotator.setSpeed(speed);
    }

    public void rotateRight(int degrees) {
        rotate(degrees, Rotator.Direction.RIGHT);
    }

    public void rotateLeft(int degrees) {
        rotate(degrees, Rotator.Direction.LEFT);
    }

    public void rotate(int degrees, Rotator.Direction dir) {
        if (rotator == null) {
            rotator = YouVRSDK.sdk().myDB().getLastRotator();
            if (rotator == null) {
                Timber.e("There is no connected rotator");
                postConnectionFailure();
                return;
            }
        }
        // -1 is passed straight through and clears the remaining angle; multiples of 20 send one
        // 20-degree step and store the rest; other multiples of 5 send one 5-degree step and leave
        // the stored angle as it is; any other value only logs.
        if (rotator.isSchenGroup()) {
            if (degrees == -1) {
                write(rotator.getRotationBytes(-1, dir));
                rotationAngle = 0;
            } else if (degrees % 20 == 0) {
                write(rotator.getRotationBytes(20, dir));
                rotationAngle = degrees - 20;
                rotationDirection = dir;
            } else if (degrees % 5 == 0) {
                write(rotator.getRotationBytes(5, dir));
            } else {
                Timber.e("not power of 20");
            }
        } else {
            // Other rotators receive the whole angle in one write, with no stepping.
            write(rotator.getRotationBytes(degrees, dir));
            rotationAngle = 0;
        }
    }

    public boolean isAlmeTec2() {
        if (rotator == null) {
            rotator = YouVRSDK.sdk().myDB().getLastRotator();
            if (rotator == null) {
                Timber.e("There is no connected rotator");
                postConnectionFailure();
                return false;
            }
        }
        return rotator.isAlmeTec2();
    }

    public boolean isAlmeTec() {
        if (rotator == null) {
            rotator = YouVRSDK.sdk().myDB().getLastRotator();
            if (rotator == null) {
                Timber.e("There is no connected rotator");
                postConnectionFailure();
                return false;
            }
        }
        return rotator.isAlmeTec();
    }

    public void stop() {
        if (rotator == null) {
            rotator = YouVRSDK.sdk().myDB().getLastRotator();
            if (rotator == null) {
                Timber.e("There is no connected rotator");
                postConnectionFailure();
                return;
            }
        }
        write(rotator.getStopBytes());
        // Clearing the flag and the angle keeps the next notification from starting another step
        // of a stepped rotation.
        waitingForData = false;
        rotationAngle = 0;
    }

    /**
     * Without a detected rotator this does nothing; unlike the commands above, it does not fall
     * back to the saved one.
     */
    public void requestBatteryLevel() {
        if (rotator != null) {
            if (rotator.isAlmeTec()) {
                Timber.e("Battery level request is sent.");
                if (isConnected() && connectionObservable != null) {
                    write(rotator.battery_Level());
                } else {
                    // A lost connection ends polling, so afficher stops rescheduling itself.
                    stopTimer();
                }
            } else {
                Timber.e("This rotator doesn't support battery level request");
            }
        }
    }

    private void updateUI() {
        Timber.e("updateUI");
    }

    /**
     * These property checks feed only the log output in swapScanResult.
     */
    private boolean isCharacteristicNotifiable(BluetoothGattCharacteristic characteristic) {
        return (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
    }

    private boolean isCharacteristicReadable(BluetoothGattCharacteristic characteristic) {
        return ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0);
    }

    private boolean isCharacteristicWriteable(BluetoothGattCharacteristic pChar) {
        // True if either write-with-response or write-without-response is supported.
        return ((pChar.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_WRITE)) != 0);
    }

    private void postConnectionFailure() {
        // Every failure path stops battery polling before notifying subscribers.
        stopTimer();
        Timber.e("postConnectionFailure");
        EventBus.getDefault().post(new BleEvent.ConnectionFailureEvent());
    }
    private void postConnectionReceived() {
        Timber.e("postConnectionReceived");
        EventBus.getDefault().post(new BleEvent.ConnectionReceivedEvent());
    }
    private void postNotificationReceived() {
        EventBus.getDefault().post(new BleEvent.NotificationReceivedEvent());
    }
    private void postBatteryLevelChanged(int level) {
        EventBus.getDefault().post(new BleEvent.BatteryLevelChangedEvent(level));
    }
    private void postRemoteControllerEvent(Rotator.RotatorCommand command) {
        EventBus.getDefault().post(new BleEvent.RemoteControllerEvent(command));
    }
    private void postRotateNotification(boolean leftOrRight) {
        // true posts a left-rotation event and false a right-rotation event.
        if (leftOrRight) {
            EventBus.getDefault().post(new BleEvent.NotificationRotateLeftEvent());
        } else {
            EventBus.getDefault().post(new BleEvent.NotificationRotateRightEvent());
        }
    }
}
