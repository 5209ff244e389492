/*
 * Builds the request parameters for six device-setting commands (beep, LED, auto power off and
 * three kinds of reset) and reports the outcome to a listener. The constructor turns the command
 * id into an action name and a parameter key, and takes the setting value from the first extra
 * argument. getSendData later turns those three fields into a two-entry map. The three reset ids
 * share one action and one key, so only the value given by the caller tells them apart. Responses
 * carry no data: raiseResponse reports null to the listener, and raiseError passes the code and
 * message on.
 */
package com.samsung.android.sdk.gear360.core.command.device;

import com.samsung.android.sdk.gear360.core.command.AbstractCommand;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.HashMap;

/**
 * Command to control beep, LED, auto power off and reset.
 */
public class DeviceControlCommand extends AbstractCommand {
    private final String logTag = DeviceControlCommand.class.getSimpleName();

    /**
     * Action sent under the "ActionType" key, chosen by the constructor from the command id;
     * getSendData returns null while it is null.
     */
    private String actionName;
    private CommandListener<Void> listener = null;
    /**
     * Parameter name that value is sent under, for example "BeepValue" for the beep id.
     */
    private String valueKey;
    /**
     * Setting value cast from the first extra constructor argument; it stays null when no argument
     * is given, and getSendData then returns null.
     */
    private String value;

    /**
     * Only obj[0] is read; any further arguments are ignored. A first argument that is not a
     * String throws ClassCastException. An id outside the six handled ones only logs an error and
     * leaves all three fields null.
     */
    public DeviceControlCommand(CommandId id, CommandListener<Void> listener, Object... obj) {
        super(id);

        this.listener = listener;

        switch (id) {
            case BEEP_STATUS_CHANGE_REQUEST_PHONE_CAMERA:
                actionName = "X_SetBeep";
                valueKey = "BeepValue";
                if (obj != null && obj.length > 0) {
                    value = (String) obj[0];
                } else {
                    Debug.error(logTag, "No settings value for Beep");
                }
                break;

            case LED_STATUS_CHANGE_REQUEST_PHONE_CAMERA:
                actionName = "X_SetLED";
                valueKey = "LEDValue";
                if (obj != null && obj.length > 0) {
                    value = (String) obj[0];
                } else {
                    Debug.error(logTag, "No settings value for LED");
                }
                break;

            case AUTO_POWER_OFF_CHANGE_REQUEST_PHONE_CAMERA:
                actionName = "X_SetAutoPowerOff";
                valueKey = "AutoPowerOffValue";
                if (obj != null && obj.length > 0) {
                    this.value = (String) obj[0];
                } else {
                    Debug.error(logTag, "No settings value for power off");
                }
                break;

            case RESET_ALL_REQUEST_PHONE_CAMERA:
                actionName = "X_SetReset";
                valueKey = "ResetValue";
                if (obj != null && obj.length > 0) {
                    this.value = (String) obj[0];
                } else {
                    Debug.error(logTag, "No settings value for all reset");
                }
                break;

            // Uses the same action and key as the full reset, so on the wire this request differs
            // from the others only by the caller's value.
            case RESET_CONNECTION_REQUEST_PHONE_CAMERA:
                actionName = "X_SetReset";
                valueKey = "ResetValue";
                if (obj != null && obj.length > 0) {
                    this.value = (String) obj[0];
                } else {
                    Debug.error(logTag, "No settings value for reset connection");
                }
                break;

            case RESET_DEVICE_SETTINGS_REQUEST_PHONE_CAMERA:
                actionName = "X_SetReset";
                valueKey = "ResetValue";
                if (obj != null && obj.length > 0) {
                    this.value = (String) obj[0];
                } else {
                    Debug.error(logTag, "No settings value for reset device settings");
                }
                break;

            default:
                Debug.error(logTag, "No matched id");
                break;
        }
    }

    @Override
    public Object getSendData() {
        String id;
        String value;

        HashMap<String, String> params = new HashMap<>();

        switch (mCommandId) {
            case BEEP_STATUS_CHANGE_REQUEST_PHONE_CAMERA:
            case LED_STATUS_CHANGE_REQUEST_PHONE_CAMERA:
            case AUTO_POWER_OFF_CHANGE_REQUEST_PHONE_CAMERA:
            case RESET_ALL_REQUEST_PHONE_CAMERA:
            case RESET_CONNECTION_REQUEST_PHONE_CAMERA:
            case RESET_DEVICE_SETTINGS_REQUEST_PHONE_CAMERA:
                // All three fields must be set; a constructor called without an extra argument
                // leaves this.value null.
                if (actionName == null || valueKey == null || this.value == null) {
                    return null;
                }

                id = valueKey;
                value = this.value;
                break;

            default:
                Debug.error(logTag, "invalid getSendData request");
                return null;
        }

        Debug.info(logTag, "Key: " + id + " Value: " + value);

        params.put("ActionType", actionName);
        params.put(id, value);

        return params;
    }

    @Override
    public void raiseResponse(Object responseData) {
        if (listener != null) {
            listener.onDataReceived(null);
        }
    }

    @Override
    public void raiseError(int errorCode, String errorMessage) {
        if (listener != null) {
            listener.onFailed(errorCode, errorMessage);
        }
    }
}
