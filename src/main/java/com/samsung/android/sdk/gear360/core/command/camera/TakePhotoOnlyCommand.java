/*
 * Requests a shot with the X_ShotOnly action type and reports a TakePhotoResult whose remaining
 * shot count comes from the reply's AVAILSHOTS. The reply handling matches the plain shot command.
 * AVAILSHOTS, RemainRecTime and FileCount must each parse as an int, in that order. The first
 * failure ends processing with onFailed, code 150 and the raw value. Transport errors arrive
 * separately through raiseError and are forwarded unchanged.
 */
package com.samsung.android.sdk.gear360.core.command.camera;

import com.samsung.android.sdk.gear360.core.command.AbstractCommand;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.data.Location;
import com.samsung.android.sdk.gear360.core.data.TakePhotoResult;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.HashMap;

import org.cybergarage.upnp.Action;

/**
 * This class is a sequence to send take photo request message to camera
 */
public class TakePhotoOnlyCommand extends AbstractCommand {
    /** Log Tag */
    private static final String TAG = TakePhotoOnlyCommand.class.getSimpleName();

    /** Listener to notify result of request */
    private CommandListener<TakePhotoResult> listener;

    /** User location information. */
    private Location location;

    /**
     * Constructor 
     * 
     * @param commandId Command ID
     * @param listener Response listener
     * @param params Parameter list
     */
    public TakePhotoOnlyCommand(CommandId commandId,
            CommandListener<TakePhotoResult> listener, Object... params) {
        super(commandId);
        this.listener = listener;
        // The constructor needs at least one variable argument, a Location or null. Passing none
        // throws ArrayIndexOutOfBoundsException, and passing a non-Location throws
        // ClassCastException.
        this.location = (Location) params[0];
    }

    @Override
    public Object getSendData() {
        HashMap<String, String> args = new HashMap<String, String>();
        // The action type is the only difference from the plain shot request; the GPSINFO handling
        // below is the same.
        args.put("ActionType", "X_ShotOnly");
        // With a null location no GPSINFO entry is added, so the map then holds just the action
        // type.
        if (location != null) {
            args.put("GPSINFO", location.toString());
        }

        return args;
    }

    @Override
    public void raiseResponse(Object data) {
        if (listener != null) {
            Action result = (Action) data;
            TakePhotoResult res = new TakePhotoResult();
            result.getArgumentValue("AFSHOTRESULT");
            try {
                // A reply of "7" sets the remaining shot count to 7. A value outside the int
                // range, such as "99999999999", also throws and is reported as a failure.
                res.setRemainShotCnt(Integer.parseInt(result.getArgumentValue("AVAILSHOTS")));
            } catch (NumberFormatException e) {
                // This first failure is logged at error level; the two later checks log at debug
                // level.
                Debug.error(TAG, "Fail to parse AVAILSHOTS. "
                        + "AVAILSHOTS = " + result.getArgumentValue("AVAILSHOTS"));
                listener.onFailed(150, "Fail to parse AVAILSHOTS. "
                            + "AVAILSHOTS = " + result.getArgumentValue("AVAILSHOTS"));
                // Each failure returns at once, so the listener gets exactly one callback per
                // reply.
                return;
            }
            try {
                // This value is validated only; it is not copied into the result.
                Integer.parseInt(result.getArgumentValue("RemainRecTime"));
            } catch (NumberFormatException e) {
                Debug.debug(TAG, "Fail to parse RemainRecTime. "
                        + "RemainRecTime = " + result.getArgumentValue("RemainRecTime"));
                listener.onFailed(150, "Fail to parse RemainRecTime. "
                        + "RemainRecTime = " + result.getArgumentValue("RemainRecTime"));
                return;
            }
            try {
                // FileCount is also validated only and is checked last.
                Integer.parseInt(result.getArgumentValue("FileCount"));
            } catch (NumberFormatException e) {
                Debug.debug(TAG, "Fail to parse FileCount. "
                        + "FileCount = " + result.getArgumentValue("FileCount"));
                listener.onFailed(150, "Fail to parse FileCount. "
                            + "FileCount = " + result.getArgumentValue("FileCount"));
                return;
            }

            // Delivered only when AVAILSHOTS, RemainRecTime and FileCount all parsed.
            listener.onDataReceived(res);
        }
    }

    @Override
    public void raiseError(int errorCode, String cause) {
        if (listener != null) {
            listener.onFailed(errorCode, cause);
        }
    }
}
