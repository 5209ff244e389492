/*
 * Sends a SetStreamQuality action with the quality string given as the first constructor parameter
 * under the Quality argument. A response is reported to the listener as null, and errors are
 * forwarded unchanged.
 */
package com.samsung.android.sdk.gear360.core.command.camera;

import com.samsung.android.sdk.gear360.core.command.AbstractCommand;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Command for setting stream quality.
 * This is a listener type command.
 */
public class SetStreamQualityCommand extends AbstractCommand {
    private CommandListener<Void> listener;
    private String quality;

    public SetStreamQualityCommand(CommandId commandId, CommandListener<Void> listener, Object... params) {
        super(commandId);
        this.listener = listener;
        // params must hold at least one element, and the first must be a String or null, or the
        // constructor throws.
        quality = (String) params[0];
    }

    @Override
    public Object getSendData() {
        Map<String, String> sendData = new HashMap<>();
        sendData.put("ActionType", "SetStreamQuality");
        // The quality is sent as given, and a null value is still placed in the map.
        sendData.put("Quality", quality);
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
