/*
 * Runs ScanActivity with a StandInRotator from Phone.withRotator. The scan list must show the
 * rotator, and a tap connects to it. The rotator turns while a dialog waits for an answer. The
 * positive answer saves the rotator's MAC address and finishes with RESULT_OK. A second test turns
 * Bluetooth off and expects a request to enable it.
 */
package io.almetec.android.sdk.main.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import io.almetec.android.sdk.R;
import io.almetec.android.sdk.Screens;
import io.almetec.android.sdk.Phone;
import io.almetec.android.sdk.StandInRotator;
import io.almetec.android.sdk.StartedScreens;
import io.almetec.android.sdk.main.YouVRSDK;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    /** Its screens answer the rotator's events: they leave the bus after each test. */
    @Rule
    public final StartedScreens screens = new StartedScreens();

    @Test
    public void tappedRotatorConnectsTurnsAndIsSaved() {
        StandInRotator rotator = Phone.withRotator();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        RecyclerView list = scan.findViewById(R.id.scan_results);
        // Results arrive asynchronously, so the test waits for exactly one item before laying out.
        Screens.until(() -> list.getAdapter().getItemCount() == 1);
        // Measuring and laying out at 480 by 800 creates the child views that getChildAt reads.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(StandInRotator.NAME, ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText());
        list.getChildAt(0).performClick();
        // The connected dialog names the tapped device.
        assertEquals(scan.getString(R.string.ble_connected_to_device, StandInRotator.NAME), Screens.message(Screens.dialog()));
        // Connecting turns the rotator 20. The neutral button turns it 20 more, to 40.
        Screens.until(() -> rotator.turned == 20);
        Screens.answer(DialogInterface.BUTTON_NEUTRAL);
        Screens.until(() -> rotator.turned == 40);
        // The positive answer accepts the device: the activity finishes, reports OK and stores the
        // MAC address.
        Screens.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals(StandInRotator.MAC, YouVRSDK.sdk().myDB().getDeviceAddress());
        // At least three commands are sent. The last one is the same two-byte command that
        // BleController.stop sends.
        Screens.until(() -> rotator.commands.size() >= 3);
        assertArrayEquals(new byte[]{(byte) 0xA5, 3}, rotator.commands.get(rotator.commands.size() - 1));
    }

    @Test
    public void bluetoothOffAsksToTurnItOn() {
        Phone.withRotator();
        // Disabling the adapter makes the screen start ACTION_REQUEST_ENABLE for a result.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        Screens.until(() -> true);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(scan).getNextStartedActivityForResult().intent.getAction());
    }
}
