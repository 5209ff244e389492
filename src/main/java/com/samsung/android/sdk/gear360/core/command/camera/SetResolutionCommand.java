/*
 * Sends a resolution setting for one capture mode, where the command id picks the action name and
 * whether the argument is ResolutionValue or MovieResolutionValue. The resolution string comes
 * from the first constructor parameter and is sent unchanged. Success is reported as null and
 * errors are forwarded unchanged; an id not listed produces no payload.
 */
package com.samsung.android.sdk.gear360.core.command.camera;

import com.samsung.android.sdk.gear360.core.command.AbstractCommand;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;

import java.util.HashMap;
import java.util.Map;

public class SetResolutionCommand extends AbstractCommand {
    private String resolution;
    private CommandListener<Void> listener;

    public SetResolutionCommand(CommandId commandId, CommandListener<Void> listener, Object... params) {
        super(commandId);
        // params must hold at least one element, and the first must be a String or null.
        resolution = (String) params[0];
        this.listener = listener;
    }

    @Override
    public void raiseResponse(Object data) {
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

    @Override
    public Object getSendData() {
        String actionType = null;
        String argName = null;
        // Photo and landscape ids use the ResolutionValue argument, while video, time-lapse and
        // looping ids use MovieResolutionValue; the Dual ids differ from the single ones only in
        // the action name.
        switch (mCommandId) {
            case PHOTO_RESOLUTION_REQUEST_PHONE_CAMERA:
                actionType = "X_SetPhotoResolution";
                argName = "ResolutionValue";
                break;

            case PHOTO_DUAL_RESOLUTION_REQUEST_PHONE_CAMERA:
                actionType = "X_SetDualPhotoResolution";
                argName = "ResolutionValue";
                break;

            case VIDEO_RESOLUTION_REQUEST_PHONE_CAMERA:
                actionType = "X_SetVideoResolution";
                argName = "MovieResolutionValue";
                break;

            case VIDEO_DUAL_RESOLUTION_REQUEST_PHONE_CAMERA:
                actionType = "X_SetDualVideoResolution";
                argName = "MovieResolutionValue";
                break;

            case TIME_LAPSE_RESOLUTION_REQUEST_PHONE_CAMERA:
                actionType = "X_SetTimeLapseResolution";
                argName = "MovieResolutionValue";
                break;

            case TIME_LAPSE_DUAL_RESOLUTION_REQUEST_PHONE_CAMERA:
                actionType = "X_SetDualTimeLapseResolution";
                argName = "MovieResolutionValue";
                break;

            case VIDEO_LOOPING_RESOLUTION_REQUEST_PHONE_CAMERA:
                actionType = "X_SetLoopingResolution";
                argName = "MovieResolutionValue";
                break;

            case VIDEO_LOOPING_DUAL_RESOLUTION_REQUEST_PHONE_CAMERA:
                actionType = "X_SetDualLoopingResolution";
                argName = "MovieResolutionValue";
                break;

            case LANDSCAPE_RESOLUTION_REQUEST_PHONE_CAMERA:
                actionType = "X_SetHDRResolution";
                argName = "ResolutionValue";
                break;

            case LANDSCAPE_DUAL_RESOLUTION_REQUEST_PHONE_CAMERA:
                actionType = "X_SetDualHDRResolution";
                argName = "ResolutionValue";
                break;

            default:
                // An unlisted id leaves both names null, so the check below returns null.
                break;
        }
        // A null result means no request body: either the id is unsupported or no resolution was
        // given.
        if (actionType == null || argName == null || resolution == null) {
            return null;
        }
        // For example, VIDEO_RESOLUTION with a resolution string R produces
        // {ActionType=X_SetVideoResolution, MovieResolutionValue=R}.
        Map<String, Object> sendData = new HashMap<>();
        sendData.put("ActionType", actionType);
        sendData.put(argName, resolution);

        return sendData;
    }
}
