/*
 * Sends a stop-record request and checks the camera's reply before reporting a RecordingResult.
 * raiseResponse parses the numeric fields in a fixed order: RemainRecTime, AVAILSHOTS,
 * StopRecTime, then FileCount. Only RemainRecTime is stored in the result; the others just have to
 * parse. The first field that fails stops processing and is reported through onFailed with code
 * 150 and the raw text, so the listener receives either data or a failure, never both.
 */
package com.samsung.android.sdk.gear360.core.command.camera;

import com.samsung.android.sdk.gear360.core.command.AbstractCommand;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.data.RecordingResult;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.HashMap;

import org.cybergarage.upnp.Action;

/**
 * This class is a sequence to send stop recording request message to camera.
 */
public class StopRecordingVideoCommand extends AbstractCommand {

    /** Log Tag */
    private static final String TAG = StopRecordingVideoCommand.class.getSimpleName();

    /** Listener to Notify to the result */
    private CommandListener<RecordingResult> listener;

    /**
     * Constructor
     * 
     * @param commandId Command ID
     * @param listener Response listener
     */
    public StopRecordingVideoCommand(CommandId commandId, CommandListener<RecordingResult> listener) {
        super(commandId);
        this.listener = listener;
    }

    @Override
    public Object getSendData() {
        HashMap<String, String> args = new HashMap<String, String>();
        // Only the action type is sent; unlike the start request, no location is attached.
        args.put("ActionType", "StopRecord");
        return args;
    }

    @Override
    public void raiseResponse(Object data) {
        if (listener != null) {
            Action result = (Action) data;
            // The result is built up front but reaches the listener only after every later check
            // passes.
            RecordingResult res = new RecordingResult();
            try {
                // Integer.parseInt throws NumberFormatException for null, empty, non-numeric or
                // out-of-int-range text such as "abc" or "3000000000". Each of these becomes a
                // listener failure instead of an exception escaping to the caller.
                res.setResult(Integer.parseInt(result.getArgumentValue("RemainRecTime")));
            } catch (NumberFormatException e) {
                Debug.debug(TAG, "Fail to parse RemainRecTime. " + "RemainRecTime = "
                        + result.getArgumentValue("RemainRecTime"));
                listener.onFailed(150, "Fail to parse RemainRecTime. "
                        + "RemainRecTime = " + result.getArgumentValue("RemainRecTime"));
                // Returning here keeps the remaining fields unchecked and stops the listener from
                // also receiving data.
                return;
            }
            try {
                // This value is only validated. If AVAILSHOTS does not parse, the whole response
                // fails even though RemainRecTime was valid.
                Integer.parseInt(result.getArgumentValue("AVAILSHOTS"));
            } catch (NumberFormatException e) {
                Debug.debug(TAG, "Fail to parse AVAILSHOTS. " + "AVAILSHOTS = "
                        + result.getArgumentValue("AVAILSHOTS"));
                listener.onFailed(150, "Fail to parse AVAILSHOTS. "
                        + "AVAILSHOTS = " + result.getArgumentValue("AVAILSHOTS"));
                return;
            }
            try {
                // Same validation for StopRecTime, which is checked only after AVAILSHOTS has
                // passed.
                Integer.parseInt(result.getArgumentValue("StopRecTime"));
            } catch (NumberFormatException e) {
                Debug.debug(TAG, "Fail to parse StopRecTime. " + "StopRecTime = "
                        + result.getArgumentValue("StopRecTime"));
                listener.onFailed(150, "Fail to parse StopRecTime. "
                        + "StopRecTime = " + result.getArgumentValue("StopRecTime"));
                return;
            }
            result.getArgumentValue("FileURL");
            try {
                Integer.parseInt(result.getArgumentValue("FileCount"));
            } catch (NumberFormatException e) {
                Debug.debug(TAG, "Fail to parse FileCount. " + "FileCount = "
                        + result.getArgumentValue("FileCount"));
                listener.onFailed(150, "Fail to parse FileCount. "
                        + "FileCount = " + result.getArgumentValue("FileCount"));
                return;
            }

            // Reached only when all four fields parse. For example, RemainRecTime "300",
            // AVAILSHOTS "50", StopRecTime "12" and FileCount "3" deliver a result set to 300.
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
