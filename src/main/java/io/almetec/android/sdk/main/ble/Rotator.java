package io.almetec.android.sdk.main.ble;

import java.util.Locale;
import java.util.UUID;

/**
 * One rotator model and its BLE protocol: which GATT service identifies it, the characteristic
 * commands are written to, the bytes of each command and the meaning of its notifications.
 * BleController drives it; MyDB stores the last one as JSON, so it holds plain fields only.
 *
 * The firmware protocol is not part of this code base. The layouts below are this SDK's stand-in
 * for it, on the two common BLE serial services:
 * <ul>
 * <li>ALMETEC / ALMETEC2 (a name starting "ALMETEC2"): Nordic UART service 6E400001-..., commands
 * written to RX 6E400002-.... Commands: rotate {0xA5, 0x01 right | 0x02 left, degrees high,
 * degrees low, speed 0 fastest | 1 slow}, stop {0xA5, 0x03}, battery request {0xA5, 0x04}.
 * Notifications: rotation done {0x5A, 0x01 right | 0x02 left}, battery {0x5A, 0x04, percent},
 * remote buttons {0x5A, 0x10 MODE | 0x11 CAMERA | 0x12 OFF}.</li>
 * <li>SCHEN group: serial service 0000FFE0-..., commands written to 0000FFE1-.... It only moves in
 * fixed steps: {0x55, 0x01 right | 0x02 left, 0x14 (20 degrees) | 0x05 (5 degrees) | 0xFF (turn
 * until stopped)}, stop {0x55, 0x00, 0x00}. Notification: step done {0x55, 0x01 | 0x02}.</li>
 * </ul>
 */
public class Rotator {

    public enum Speed {FASTEST, SLOW}

    public enum Direction {LEFT, RIGHT}

    /**
     * Buttons of the rotator's remote control.
     */
    public enum RotatorCommand {MODE, CAMERA, OFF}

    enum Type {ALMETEC, ALMETEC2, SCHEN}

    static final UUID UART_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID UART_RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID SERIAL_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID SERIAL_RX = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    static final byte ALMETEC_COMMAND = (byte) 0xA5;
    static final byte ALMETEC_NOTIFICATION = 0x5A;
    static final byte SCHEN_FRAME = 0x55;
    static final byte RIGHT = 0x01;
    static final byte LEFT = 0x02;
    static final byte STOP = 0x03;
    static final byte BATTERY = 0x04;
    static final byte REMOTE_MODE = 0x10;
    static final byte REMOTE_CAMERA = 0x11;
    static final byte REMOTE_OFF = 0x12;

    Type type;
    String name;
    String macAddress;
    Speed speed = Speed.FASTEST;

    Rotator(Type type, String name, String macAddress) {
        this.type = type;
        this.name = name;
        this.macAddress = macAddress;
    }

    /**
     * The rotator behind a device that offers this GATT service, or null when the service is not
     * one of a known rotator.
     */
    public static Rotator getRotator(UUID serviceUuid, String name, String macAddress) {
        if (UART_SERVICE.equals(serviceUuid)) {
            boolean second = name != null && name.toUpperCase(Locale.ROOT).startsWith("ALMETEC2");
            return new Rotator(second ? Type.ALMETEC2 : Type.ALMETEC, name, macAddress);
        }
        if (SERIAL_SERVICE.equals(serviceUuid)) {
            return new Rotator(Type.SCHEN, name, macAddress);
        }
        return null;
    }

    /**
     * A remote control button reported by the notification, or null when it reports none.
     */
    public Command getCommand(byte[] bytes) {
        if (isSchenGroup() || bytes == null || bytes.length < 2 || bytes[0] != ALMETEC_NOTIFICATION) {
            return null;
        }
        switch (bytes[1]) {
            case REMOTE_MODE:
                return new Command(RotatorCommand.MODE);
            case REMOTE_CAMERA:
                return new Command(RotatorCommand.CAMERA);
            case REMOTE_OFF:
                return new Command(RotatorCommand.OFF);
            default:
                return null;
        }
    }

    /**
     * The battery percentage the notification reports, or -1 when it is not a battery report.
     */
    public int getBatteryLevel(byte[] bytes) {
        if (isSchenGroup() || bytes == null || bytes.length < 3
                || bytes[0] != ALMETEC_NOTIFICATION || bytes[1] != BATTERY) {
            return -1;
        }
        return Math.min(100, bytes[2] & 0xFF);
    }

    /**
     * -1 for a finished left rotation, 1 for a finished right one, 0 for anything else.
     */
    public int getNotification(byte[] bytes) {
        if (bytes == null || bytes.length < 2) {
            return 0;
        }
        byte frame = isSchenGroup() ? SCHEN_FRAME : ALMETEC_NOTIFICATION;
        if (bytes[0] != frame) {
            return 0;
        }
        return bytes[1] == LEFT ? -1 : bytes[1] == RIGHT ? 1 : 0;
    }

    /**
     * The characteristic commands are written to.
     */
    public UUID getRxUUID() {
        return isSchenGroup() ? SERIAL_RX : UART_RX;
    }

    /**
     * The command that turns the rotator by the given degrees. The Schen group knows 20 and 5
     * degree steps and -1 (turn until stopped); any other angle gives a 20 degree step.
     */
    public byte[] getRotationBytes(int degrees, Direction direction) {
        byte dir = direction == Direction.LEFT ? LEFT : RIGHT;
        if (isSchenGroup()) {
            byte step = degrees == -1 ? (byte) 0xFF : degrees == 5 ? (byte) 0x05 : (byte) 0x14;
            return new byte[]{SCHEN_FRAME, dir, step};
        }
        int angle = Math.max(0, degrees);
        return new byte[]{ALMETEC_COMMAND, dir, (byte) (angle >> 8), (byte) angle,
                (byte) (speed == Speed.SLOW ? 1 : 0)};
    }

    public byte[] getStopBytes() {
        if (isSchenGroup()) {
            return new byte[]{SCHEN_FRAME, 0x00, 0x00};
        }
        return new byte[]{ALMETEC_COMMAND, STOP};
    }

    /**
     * The battery level request; only AlmeTec rotators answer it.
     */
    public byte[] battery_Level() {
        return new byte[]{ALMETEC_COMMAND, BATTERY};
    }

    /**
     * The speed is sent with each later rotation command.
     */
    public void setSpeed(Speed speed) {
        this.speed = speed;
    }

    public boolean isAlmeTec() {
        return type == Type.ALMETEC || type == Type.ALMETEC2;
    }

    public boolean isAlmeTec2() {
        return type == Type.ALMETEC2;
    }

    public boolean isSchenGroup() {
        return type == Type.SCHEN;
    }

    /**
     * A remote control button press decoded from a notification.
     */
    public static class Command {
        final RotatorCommand command;

        Command(RotatorCommand command) {
            this.command = command;
        }

        public RotatorCommand getCommand() {
            return command;
        }
    }
}
