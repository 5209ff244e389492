/*
 * Sends an interval-shot request that either starts or stops time-lapse capture and reports the
 * reply as a RecordingResult. The same class serves both directions: getSendData reads the command
 * ID given at construction to choose the operation value. raiseResponse stores RemainRecTime and
 * also requires AVAILSHOTS and FileCount to parse, checking them in that order. The first failure
 * goes to onFailed with code 150 and the raw text.
 */
package com.samsung.android.sdk.gear360.core.command.camera;

import com.samsung.android.sdk.gear360.core.command.AbstractCommand;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.data.Location;
import com.samsung.android.sdk.gear360.core.data.RecordingResult;
import com.samsung.android.sdk.gear360.core.data.TimeLapseOperation;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.HashMap;

import org.cybergarage.upnp.Action;

/**
 * One instance handles one direction; which one is fixed by the command ID passed to the
 * constructor.
 */
public class TimeLapseOperationCommand extends AbstractCommand {
    /** Log Tag */
    private static final String TAG = TimeLapseOperationCommand.class.getSimpleName();  

    /** Listener to Notify to the result */
    private CommandListener<RecordingResult> listener;

    /**
     * Stays null when no variable argument is given, which leaves GPSINFO out of the request.
     */
    private Location location;

    public TimeLapseOperationCommand(CommandId commandId, CommandListener<RecordingResult> listener,
            Object... params) {
        super(commandId);
        this.listener = listener;
        // Unlike the photo and start-record commands, this constructor accepts an empty argument
        // list and simply skips the location. A non-Location first argument still throws
        // ClassCastException.
        if (params.length > 0) {
            this.location = (Location) params[0];
        }
    }

    @Override
    public Object getSendData() {
        HashMap<String, String> args = new HashMap<String, String>();

        args.put("ActionType", "X_IntervalShot");

        if (location != null) {
            args.put("GPSINFO", location.toString());
        }

        // Only these two IDs add an OperationValue. Any other command ID sends the request with
        // just the action type and an optional location.
        if (mCommandId == CommandId.START_TIME_LAPSE_REQUEST_PHONE_CAMERA) {
            args.put("OperationValue", TimeLapseOperation.START.getValue());
        } else if (mCommandId == CommandId.STOP_TIME_LAPSE_REQUEST_PHONE_CAMERA) {
            args.put("OperationValue", TimeLapseOperation.STOP.getValue());
        }

        return args;
    }

    @Override
    public void raiseResponse(Object data) {
        if (listener != null) {
            Action result = (Action) data;
            RecordingResult res = new RecordingResult();
            try {
                // For example, "600" stores 600 as the result. Null or "" throws
                // NumberFormatException and ends in a failure callback.
                res.setResult(Integer.parseInt(result.getArgumentValue("RemainRecTime")));
            } catch (NumberFormatException e) {
                Debug.debug(TAG, "Fail to parse RemainRecTime. " + "RemainRecTime = "
                        + result.getArgumentValue("RemainRecTime"));
                listener.onFailed(150, "Fail to parse RemainRecTime. "
                        + "RemainRecTime = " + result.getArgumentValue("RemainRecTime"));
                // Returning here skips the remaining checks and the success callback.
                return;
            }
            try {
                // This value is validated only. A malformed AVAILSHOTS fails the reply even after
                // RemainRecTime has been stored in the unreturned result.
                Integer.parseInt(result.getArgumentValue("AVAILSHOTS"));
            } catch (NumberFormatException e) {
                Debug.debug(TAG, "Fail to parse AVAILSHOTS. " + "AVAILSHOTS = "
                        + result.getArgumentValue("AVAILSHOTS"));
                listener.onFailed(150, "Fail to parse AVAILSHOTS. "
                        + "AVAILSHOTS = " + result.getArgumentValue("AVAILSHOTS"));
                return;
            }
            result.getArgumentValue("FileURL");
            try {
                // FileCount is validated only, after AVAILSHOTS.
                Integer.parseInt(result.getArgumentValue("FileCount"));
            } catch (NumberFormatException e) {
                Debug.debug(TAG, "Fail to parse FileCount. " + "FileCount = "
                        + result.getArgumentValue("FileCount"));
                listener.onFailed(150, "Fail to parse FileCount. "
                        + "FileCount = " + result.getArgumentValue("FileCount"));
                return;
            }

            // Reached only when all three numeric fields parsed.
            listener.onDataReceived(res);
        }
    }

    @Override
    public void raiseError(int errorCode, String errorMsg) {
        if (listener != null) {
            listener.onFailed(errorCode, errorMsg);
        }
    }
}
