/*
 * Drives BleController against a StandInRotator and watches the EventBus events it posts: connect,
 * turn right and left, change speed, stop, read the battery level and relay three button presses.
 * Events collects what its subscribers receive. Each step waits with Screens.until for the
 * matching count before it asserts, because the replies arrive asynchronously. The subscriber is
 * registered before connect, so the connection event is not missed, and it is unregistered at the
 * end.
 */
package io.almetec.android.sdk.main.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import io.almetec.android.sdk.Screens;
import io.almetec.android.sdk.Phone;
import io.almetec.android.sdk.StandInRotator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BleControllerTest {
    /**
     * Connection and notification events are stored as themselves, battery events as their level
     * and remote-control events as their command. The list therefore mixes types, and count
     * filters it by class.
     */
    public static class Events {
        /**
         * Copy-on-write, so stream() can iterate while a subscriber is adding entries.
         */
        final List<Object> seen = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(BleEvent.ConnectionReceivedEvent e) {
            seen.add(e);
        }

        @Subscribe
        public void on(BleEvent.NotificationReceivedEvent e) {
            seen.add(e);
        }

        @Subscribe
        public void on(BleEvent.BatteryLevelChangedEvent e) {
            seen.add(e.getBatteryLevel());
        }

        @Subscribe
        public void on(BleEvent.RemoteControllerEvent e) {
            seen.add(e.getCommand());
        }

        /**
         * count(Rotator.RotatorCommand.class) works only because commands are stored unwrapped
         * rather than as their events.
         */
        long count(Class<?> type) {
            return seen.stream().filter(type::isInstance).count();
        }
    }

    @Test
    public void drivesTheRotator() {
        StandInRotator rotator = Phone.withRotator();
        Events events = new Events();
        EventBus.getDefault().register(events);
        BleController ble = BleController.getDefault();
        ble.setMacAddress(StandInRotator.MAC);
        ble.connect();
        Screens.until(() -> events.count(BleEvent.ConnectionReceivedEvent.class) == 1);

        ble.rotateRight(60);
        Screens.until(() -> events.count(BleEvent.NotificationReceivedEvent.class) == 1);
        assertEquals(60, rotator.turned);
        ble.setSpeedSlowest();
        ble.rotateLeft(20);
        Screens.until(() -> events.count(BleEvent.NotificationReceivedEvent.class) == 2);
        // Right 60 then left 20 leaves turned at 40, so turned is a signed running total.
        assertEquals(40, rotator.turned);
        // After the speed change, the last command sent is compared byte for byte.
        assertArrayEquals(new byte[]{(byte) 0xA5, 2, 0, 20, 1}, rotator.commands.get(rotator.commands.size() - 1));
        ble.stop();
        // stop sends a two-byte command. Waiting on the length tells it apart from the five-byte
        // turn command before the bytes are compared.
        Screens.until(() -> rotator.commands.get(rotator.commands.size() - 1).length == 2);
        assertArrayEquals(new byte[]{(byte) 0xA5, 3}, rotator.commands.get(rotator.commands.size() - 1));

        rotator.battery = 45;
        ble.requestBatteryLevel();
        // The level is stored as a boxed Integer, so contains(45) finds it through equals.
        Screens.until(() -> events.seen.contains(45));
        rotator.press(0x10);
        rotator.press(0x11);
        rotator.press(0x12);
        // Codes 0x10, 0x11 and 0x12 must arrive as exactly three RotatorCommands, in the order
        // MODE, CAMERA, OFF.
        Screens.until(() -> events.count(Rotator.RotatorCommand.class) == 3);
        assertEquals(events.seen.subList(events.seen.size() - 3, events.seen.size()), java.util.Arrays.asList(
                Rotator.RotatorCommand.MODE, Rotator.RotatorCommand.CAMERA, Rotator.RotatorCommand.OFF));
        // Keeps this subscriber from receiving events in later tests that use the shared default
        // bus.
        EventBus.getDefault().unregister(events);
    }
}
