/*
 * Sends a pause or resume request for video recording and reports the result to a listener. The
 * payload always names the X_RecordingOperation action and adds an OperationValue taken from
 * RecordingOperation for the two supported ids. On a response, resume reports null, while pause
 * reads the StopRecTime argument from the returned Action and reports it as an Integer, turning a
 * parse failure into onFailed with code 150.
 */
package com.samsung.android.sdk.gear360.core.command.camera;

import com.samsung.android.sdk.gear360.core.command.AbstractCommand;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.data.RecordingOperation;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.HashMap;
import java.util.Map;

import org.cybergarage.upnp.Action;

/**
 * Command for recording operation.
 * This is a listener type command.
 */
public class RecordingOperationCommand extends AbstractCommand {
    private static final String TAG = RecordingOperationCommand.class.getSimpleName();

    /**
     * Receives null after a resume, the stop time after a pause, or a failure; it may be null.
     */
    private CommandListener<Integer> listener;

    public RecordingOperationCommand(CommandId commandId, CommandListener<Integer> listener) {
        super(commandId);
        this.listener = listener;
    }

    @Override
    public Object getSendData() {
        Map<String, Object> sendData = new HashMap<>();
        sendData.put("ActionType", "X_RecordingOperation");
        // For any other id the map holds only ActionType, with no OperationValue.
        if (mCommandId == CommandId.RESUME_RECORDING_VIDEO_REQUEST_PHONE_CAMERA) {
            sendData.put("OperationValue", RecordingOperation.RESUME.getValue());
        } else if (mCommandId == CommandId.PAUSE_RECORDING_VIDEO_REQUEST_PHONE_CAMERA) {
            sendData.put("OperationValue", RecordingOperation.PAUSE.getValue());
        }

        return sendData;
    }

    @Override
    public void raiseResponse(Object data) {
        if (listener != null) {
            // The data must be an Action; this cast sits outside the try, so any other type throws
            // ClassCastException to the caller.
            Action action = (Action) data;
            try {
                // For ids other than resume and pause, the listener is not called at all.
                if (mCommandId == CommandId.RESUME_RECORDING_VIDEO_REQUEST_PHONE_CAMERA) {
                    listener.onDataReceived(null);
                } else if (mCommandId == CommandId.PAUSE_RECORDING_VIDEO_REQUEST_PHONE_CAMERA) {
                    // StopRecTime text "12" is reported as 12; a null or non-numeric argument
                    // throws NumberFormatException, which is caught below.
                    listener.onDataReceived(
                            Integer.parseInt(action.getArgumentValue("StopRecTime")));
                }
            } catch (NumberFormatException e) {
                Debug.debug(TAG, "Fail to parse StopRecTime. StopRecTime = "
                        + action.getArgumentValue("StopRecTime"));
                // Code 150 is the same code SetShootingModeCommand uses when a response cannot be
                // parsed.
                listener.onFailed(150,
                        "Fail to parse StopRecTime. StopRecTime = "
                                + action.getArgumentValue("StopRecTime"));
            }
        }
    }

    @Override
    public void raiseError(int errorCode, String errorMsg) {
        if (listener != null) {
            listener.onFailed(errorCode, errorMsg);
        }
    }
}
