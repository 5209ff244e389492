/*
 * Builds the request arguments for starting video recording and turns the camera's reply into the
 * remaining recording time as an Integer. The constructor captures the listener and a location.
 * getSendData sends the location as a GPSINFO argument when it is present. raiseResponse receives
 * the reply as an Action, and raiseError forwards a failure code and message unchanged. Neither
 * method reports anything when the listener is null.
 */
package com.samsung.android.sdk.gear360.core.command.camera;

import com.samsung.android.sdk.gear360.core.command.AbstractCommand;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.data.Location;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.HashMap;

import org.cybergarage.upnp.Action;

/**
 * This class is a sequence to send Start recording request message to camera
 */
public class StartRecordingVideoCommand extends AbstractCommand {

    /** Log Tag */
    private static final String TAG = StartRecordingVideoCommand.class.getSimpleName();

    /** Listener to notify result */
    private CommandListener<Integer> listener;

    /** User location information. */
    private Location location;

    /**
     * Constructor
     * 
     * @param commandId Command ID
     * @param listener Response listener
     * @param params Parameter set.
     */
    public StartRecordingVideoCommand(CommandId commandId, CommandListener<Integer> listener,
            Object... params) {
        super(commandId);
        this.listener = listener;
        // The first variable argument must exist and must be a Location or null. An empty argument
        // list throws ArrayIndexOutOfBoundsException here, and any other type throws
        // ClassCastException.
        this.location = (Location) params[0];
    }

    @Override
    public Object getSendData() {
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("ActionType", "StartRecord");

        if (location != null) {
            args.put("GPSINFO", location.toString());
        }

        return args;
    }

    @Override
    public void raiseResponse(Object data) {
        if (listener != null) {
            Action result = (Action) data;
            try {
                // A RemainRecTime of "120" delivers 120. Integer.parseInt does not trim and
                // rejects null, so " 120", "" and null all take the catch path.
                listener.onDataReceived(Integer.parseInt(result.getArgumentValue("RemainRecTime")));
            } catch (NumberFormatException e) {
                Debug.debug(TAG, "Fail to parse RemainRecTime. " + "RemainRecTime = "
                        + result.getArgumentValue("RemainRecTime"));
                // The raw value is appended so the listener sees what failed. For example, "abc"
                // becomes "Fail to parse RemainRecTime. RemainRecTime = abc" with the fixed code
                // 150.
                listener.onFailed(150, "Fail to parse RemainRecTime. "
                        + "RemainRecTime = " + result.getArgumentValue("RemainRecTime"));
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
