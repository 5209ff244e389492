/*
 * Sends controller information to the camera as a DIDL-Lite fragment in the InformationResult
 * argument of X_SetControllerInformation. The content is either the controller's current local
 * date and time or a last-touch time passed in by the caller. The constructor captures the value
 * according to the command id, and getSendData wraps it. Both callbacks only log, since the
 * command has no listener.
 */
package com.samsung.android.sdk.gear360.core.command.common;

import com.samsung.android.sdk.gear360.core.command.AbstractCommand;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.util.Debug;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * <p>SetControllerInformationCommand class to send the controller's date and time or last touch time to Gear 360.</p>
 */
public class SetControllerInformationCommand extends AbstractCommand {

    private final String tag = getClass().getSimpleName();

    /**
     * Captured once at construction, so a command built early and sent later carries the
     * construction time.
     */
    private String dateString;
    /**
     * Set from the first vararg, with -1 marking that none was supplied.
     */
    private int touchTime;

    public SetControllerInformationCommand(CommandId id, Object... values) {
        super(id);

        if (CommandId.SET_DATE_INFORMATION_PHONE_CAMERA.equals(mCommandId)) {
            Date date = new Date();
            // Date and time are joined by dashes, with the zone in square brackets. No zone is set
            // on the format, so it uses the default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss-[ZZZZZ]", Locale.getDefault());

            dateString = format.format(date);
        } else if (CommandId.SET_TOUCH_TIME_INFORMATION_PHONE_CAMERA.equals(mCommandId)) {
            // values[0] must be an Integer, or the cast throws ClassCastException. An explicitly
            // passed -1 is treated the same as a missing value.
            touchTime = values == null || values.length == 0 ? -1 : (int) values[0];
        }
    }

    @Override
    public Object getSendData() {
        switch (mCommandId) {
            case SET_DATE_INFORMATION_PHONE_CAMERA: {
                HashMap<String, String> actionMap = new HashMap<>();
                actionMap.put("ActionType", "X_SetControllerInformation");
                actionMap.put("InformationResult", "<DIDL-Lite><Time>" + dateString + "</Time></DIDL-Lite>");

                return actionMap;
            }
            case SET_TOUCH_TIME_INFORMATION_PHONE_CAMERA: {
                // Null is returned instead of a map when no touch time was given.
                if (touchTime == -1) {
                    Debug.error(tag, "Invalid request");
                    return null;
                }
                HashMap<String, String> actionMap = new HashMap<>();
                actionMap.put("ActionType", "X_SetControllerInformation");
                // For example, touchTime 1200 gives
                // "<DIDL-Lite><LastClickTime>1200</LastClickTime></DIDL-Lite>".
                actionMap.put("InformationResult", "<DIDL-Lite><LastClickTime>" + String.valueOf(touchTime) + "</LastClickTime></DIDL-Lite>");
                return actionMap;
            }
        }
        // Reached for any other command id, where neither field was set by the constructor.
        Debug.error(tag, "invalid getSendData request");
        return null;
    }

    @Override
    public void raiseResponse(Object data) {
        Debug.info(tag, "Success to send controller information");
    }

    @Override
    public void raiseError(int errCode, String errMsg) {
        Debug.error(tag, "Failed to send X_SetControllerInformation");
    }

}
