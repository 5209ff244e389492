/*
 * Builds the request payload for setting one camera parameter, where the command id decides the
 * action name and argument name and the single stored value supplies the argument. Boolean
 * settings (photo HDR, movie HDR, wind cut) are sent as "On" or "Off", and all others are cast to
 * String and sent as given. A response carries no data back to the listener, and errors are passed
 * straight through to it.
 */
package com.samsung.android.sdk.gear360.core.command.camera;

import com.samsung.android.sdk.gear360.core.command.AbstractCommand;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.HashMap;
import java.util.Map;

/**
 * Command for camera setting.
 * This is a listener type command.
 */
public class CameraSettingCommand extends AbstractCommand {
    /**
     * Log tag used when an unsupported command id reaches getSendData.
     */
    private static final String TAG = CameraSettingCommand.class.getSimpleName();

    /**
     * Only the first constructor value is kept; it must be a Boolean for the HDR and wind-cut ids
     * and a String for the others, or the cast in getSendData throws ClassCastException.
     */
    private Object value;
    /**
     * May be null, in which case responses and errors are silently dropped.
     */
    private CommandListener<Void> listener = null;

    /**
     * Command for camera setting.
     */
    public CameraSettingCommand(CommandId commandId, CommandListener<Void> listener, Object... valueList) {
        super(commandId);
        // An empty varargs array throws ArrayIndexOutOfBoundsException here; any values after the
        // first are ignored.
        value = valueList[0];
        this.listener = listener;
    }

    @Override
    public void raiseResponse(Object data) {
        if (listener != null) {
            // Success is reported with null because setting commands return no payload; the
            // response data is not inspected.
            listener.onDataReceived(null);
        }
    }

    @Override
    public void raiseError(int errorCode, String errorMsg) {
        if (listener != null) {
            listener.onFailed(errorCode, errorMsg);
        }
    }

    @Override
    public Object getSendData() {
        // A null value yields no payload at all instead of an argument with no value.
        if (value == null) {
            return null;
        }
        String actionName = null;
        String argName = null;
        // This local shadows the field; the branches read the field through this.value and write
        // the outgoing string here.
        String value = null;
        switch (mCommandId) {
            case EXPOSURE_VALUE_REQUEST_PHONE_CAMERA:
                actionName = "SetEV";
                argName = "EVValue";
                value = (String) this.value;
                break;

            case WHITE_BALANCE_REQUEST_PHONE_CAMERA:
                actionName = "SetWB";
                argName = "WBValue";
                value = (String) this.value;
                break;

            case ISO_SENSITIVITY_REQUEST_PHONE_CAMERA:
                actionName = "SetISO";
                argName = "ISOValue";
                value = (String) this.value;
                break;

            case PHOTO_HDR_REQUEST_PHONE_CAMERA:
                actionName = "X_SetPhotoHDR";
                argName = "HDRValue";
                // Unboxes the stored Boolean: true becomes "On" and false becomes "Off".
                value = (Boolean) this.value
                        ? "On"
                        : "Off";
                break;

            case RECORDING_HDR_REQUEST_PHONE_CAMERA:
                actionName = "X_SetMovieHDR";
                argName = "HDRValue";
                value = (Boolean) this.value
                        ? "On"
                        : "Off";
                break;

            case TIMER_REQUEST_PHONE_CAMERA:
                actionName = "X_SetTimer";
                argName = "TimerValue";
                value = (String) this.value;
                break;

            case INTERVAL_TIME_REQUEST_PHONE_CAMERA:
                actionName = "X_SetTimeLapse";
                argName = "IntervalValue";
                value = (String) this.value;
                break;

            case RECORDING_TIME_REQUEST_PHONE_CAMERA:
                actionName = "X_SetLoopingVideo";
                argName = "RecordTimeValue";
                value = (String) this.value;
                break;

            case SHARPNESS_REQUEST_PHONE_CAMERA:
                actionName = "X_SetSharpness";
                argName = "SharpnessValue";
                value = (String) this.value;
                break;

            case WIND_CUT_REQUEST_PHONE_CAMERA:
                actionName = "X_SetWindCut";
                argName = "WindCutValue";
                value = (Boolean) this.value
                        ? "On"
                        : "Off";
                break;

            case MAIN_LENS_REQUEST_PHONE_CAMERA:
                actionName = "X_SetMainLens";
                argName = "MainLensValue";
                value = (String) this.value;
                break;

            default:
                // Any command id without a case here is logged and produces no payload.
                Debug.error(TAG, "buildUpnpCommand invalid commandId - " + mCommandId);
                return null;
        }
        // Every case above sets all three strings, so this guard matters only if a new case leaves
        // one of them unset.
        if (actionName == null || argName == null || value == null) {
            return null;
        }
        // For example, the EXPOSURE_VALUE id with value "1.0" produces {ActionType=SetEV,
        // EVValue=1.0}.
        Map<String, Object> sendData = new HashMap<>();
        sendData.put("ActionType", actionName);
        sendData.put(argName, value);
        return sendData;
    }
}
