/*
 * Sends an X_SetSwitchLens action carrying the lens mode given as the first constructor parameter.
 * A response is reported to the listener as null, and errors are forwarded unchanged.
 */
package com.samsung.android.sdk.gear360.core.command.camera;

import com.samsung.android.sdk.gear360.core.command.AbstractCommand;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;

import java.util.HashMap;
import java.util.Map;

public class SetLensModeCommand extends AbstractCommand {
    private String lensMode;
    private CommandListener<Void> listener;

    public SetLensModeCommand(CommandId commandId, CommandListener<Void> listener, Object... params) {
        super(commandId);
        // params must hold at least one element, and the first must be a String or null, or the
        // constructor throws.
        lensMode = (String) params[0];
        this.listener = listener;
    }

    @Override
    public Object getSendData() {
        Map<String, Object> sendData = new HashMap<>();
        sendData.put("ActionType", "X_SetSwitchLens");
        // A null lens mode is still put into the map; no check here turns it into a missing
        // payload.
        sendData.put("SwitchLensValue", lensMode);
        return sendData;
    }

    @Override
    public void raiseResponse(Object data) {
        if (listener != null) {
            listener.onDataReceived(null);
        }
    }

    @Override
    public void raiseError(int errorCode, String errorMsg) {
        if (listener != null) {
            listener.onFailed(errorCode, errorMsg);
        }
    }
}
