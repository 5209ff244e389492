/*
 * Sends a stop-streaming request with Quality set to High. The request counts as successful only
 * if the camera's reply echoes that same quality. The listener receives null on success and code
 * 150 with "No response" otherwise. raiseError passes transport failures through unchanged.
 */
package com.samsung.android.sdk.gear360.core.command.camera;

import com.samsung.android.sdk.gear360.core.command.AbstractCommand;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;

import java.util.HashMap;
import java.util.Objects;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Argument;

/**
 * This class is a sequence to send Stop Streaming request message to camera
 */
public class StopStreamingCommand extends AbstractCommand {

    /** Listener to notify result */
    private CommandListener<Void> listener;

    /**
     * Constructor
     * 
     * @param commandId Command ID
     * @param listener Response listener
     */
    public StopStreamingCommand(CommandId commandId, CommandListener<Void> listener) {
        super(commandId);
        this.listener = listener;
    }

    @Override
    public Object getSendData() {
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("ActionType", "StopStreaming");
        // raiseResponse compares the reply against this same literal, so changing one without the
        // other makes every reply fail.
        args.put("Quality", "High");
        return args;
    }

    @Override
    public void raiseResponse(Object data) {
        if (listener != null) {
            Action result = (Action) data;
            Argument arg = result.getArgument("Quality");
            if (arg != null) {
                // Objects.equals tolerates a null argument value. A null value or any other string
                // such as "Low" ends in the same failure as a missing argument.
                if (Objects.equals("High", arg.getValue())) {
                    listener.onDataReceived(null);
                } else {
                    listener.onFailed(150, "No response");
                }
            } else {
                listener.onFailed(150, "No response");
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
