// Stand-in for the rotator (a device): a BLE device under Robolectric's Bluetooth shadows, which
// the real rxandroidble finds in a scan and connects to. It offers the UART service that
// io.almetec.android.sdk.main.ble.Rotator recognises and speaks its bytes: it turns by the
// degrees of each rotate command, one command after the other (15 ms a degree, 30 at the slow
// speed), and then notifies {0x5A, direction}; a stop cuts the turns written before it short,
// with no notification. It answers a battery request with {0x5A, 0x04, percent} and sends its
// remote's buttons as {0x5A, 0x10|0x11|0x12}.
package io.almetec.android.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

public final class StandInRotator {
    public static final String NAME = "ALMETEC ROTATOR";
    public static final String MAC = "00:11:22:33:44:55";
    private static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    /** Every command written to the rotator, in order. */
    public final List<byte[]> commands = new CopyOnWriteArrayList<>();
    /** Degrees turned so far, right positive. */
    public volatile int turned;
    public int battery = 80;
    /** Commands run one after the other, as the rotator's motor turns. */
    private final ExecutorService motor = Executors.newSingleThreadExecutor();
    private final AtomicInteger queued = new AtomicInteger();
    /** Commands up to this one are cut short by a stop. */
    private volatile int stoppedUpTo;
    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;
    private final BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(TX,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);

    private StandInRotator() {
    }

    /**
     * The phone's Bluetooth on, with this rotator switched on in its range, and the app allowed to
     * scan and connect.
     */
    public static StandInRotator switchOn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        StandInRotator rotator = new StandInRotator();
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(rotator::connected);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device,
                ScanRecord.parseFromBytes(new byte[]{2, 1, 6}), -50, 0));
        return rotator;
    }

    /** Presses a button of the rotator's remote: 0x10 MODE, 0x11 CAMERA, 0x12 OFF. */
    public void press(int button) {
        notifyPhone(new byte[]{0x5A, (byte) button});
    }

    private void connected(BluetoothGatt connection) {
        gatt = connection;
        ShadowBluetoothGatt shadow = shadowOf(connection);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(rx);
        service.addCharacteristic(tx);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(rx);
        shadow.allowCharacteristicNotification(tx);
        phone = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                phone.onConnectionStateChange(g, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phone.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] command = c.getValue().clone();
                phone.onCharacteristicWrite(g, c, status);
                commands.add(command);
                int number = commands.size();
                if (command.length == 2 && command[0] == (byte) 0xA5 && command[1] == 3) {
                    stoppedUpTo = number;
                } else {
                    queued.incrementAndGet();
                    motor.execute(() -> execute(command, number));
                }
            }
        });
        motor.execute(() -> {
            pause(50);
            shadow.notifyConnection(MAC);
        });
    }

    /** True while a command is still running or waiting. */
    public boolean busy() {
        return queued.get() > 0;
    }

    /** A turn takes 15 ms a degree at the fastest speed, twice that at the slow one. */
    private void execute(byte[] command, int number) {
        if (command.length == 5 && command[0] == (byte) 0xA5 && (command[1] == 1 || command[1] == 2)) {
            int degrees = ((command[2] & 0xFF) << 8) | (command[3] & 0xFF);
            for (int d = 0; d < degrees && number > stoppedUpTo; d++) {
                pause(command[4] == 1 ? 30 : 15);
                turned += command[1] == 1 ? 1 : -1;
            }
            if (number > stoppedUpTo) {
                notifyPhone(new byte[]{0x5A, command[1]});
            }
        } else if (command.length == 2 && command[0] == (byte) 0xA5 && command[1] == 4) {
            notifyPhone(new byte[]{0x5A, 4, (byte) battery});
        }
        queued.decrementAndGet();
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private void notifyPhone(byte[] value) {
        tx.setValue(value);
        phone.onCharacteristicChanged(gatt, tx);
    }
}
