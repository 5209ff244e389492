/*
 * Plain event classes that BleController posts on the EventBus; subscribers choose which class to
 * handle, and only the remote-command and battery events carry data.
 */
package io.almetec.android.sdk.main.ble;

import timber.log.Timber;

public class BleEvent {

    public BleEvent() {
    }

    public static class NothingEvent {
        public NothingEvent() {
            // Logs each time an instance is created.
            Timber.e("constructor()");
        }
    }

    public static class ConnectionFailureEvent {
    }

    public static class ConnectionReceivedEvent {
    }

    public static class NotificationReceivedEvent {
    }

    public static class NotificationRotateRightEvent {
    }

    public static class NotificationRotateLeftEvent {
    }

    public static class RemoteControllerEvent {
        /**
         * The remote-control command decoded from the notification bytes.
         */
        Rotator.RotatorCommand command;
        public RemoteControllerEvent(Rotator.RotatorCommand command) {
            this.command = command;
        }
        public Rotator.RotatorCommand getCommand() {
            return command;
        }
    }

    public static class BatteryLevelChangedEvent {
        /**
         * The constructor always overwrites the -1 default with the level from the notification.
         */
        int level = -1;
        public BatteryLevelChangedEvent(int level) {
            this.level = level;
        }
        public int getBatteryLevel() {
            return level;
        }
    }
}
