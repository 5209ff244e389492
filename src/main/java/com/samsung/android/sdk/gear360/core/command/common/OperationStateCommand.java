/*
 * Tells the camera to change operation state by sending SetOperationState, with the given
 * OperationState as StateEvent. Any response delivered to raiseResponse is treated as success with
 * a null payload. Failures reach the listener only through raiseError, which passes the code and
 * message through unchanged.
 */
package com.samsung.android.sdk.gear360.core.command.common;

import com.samsung.android.sdk.gear360.core.command.AbstractCommand;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.data.OperationState;

import java.util.HashMap;

import org.cybergarage.upnp.Action;

/**
 * <p>
 * OperationStateCommand sets the operation state.
 * </p>
 */
public class OperationStateCommand extends AbstractCommand {

    private CommandListener<Void> listener;
    private OperationState operationState;

    public OperationStateCommand(CommandId id, CommandListener<Void> listener, Object... values) {
        super(id);

        // values[0] must be an OperationState, or construction throws.
        operationState = (OperationState) values[0];
        this.listener = listener;
    }

    @Override
    public Object getSendData() {
        HashMap<String, String> actionMap = new HashMap<>();
        actionMap.put("ActionType", "SetOperationState");
        actionMap.put("StateEvent", operationState.getValue());

        return actionMap;
    }

    @Override
    public void raiseResponse(Object data) {
        if (listener != null) {
            Action action = (Action) data;
            String chargingStatus = action.getArgumentValue("ChargingStatus");
            String deviceName = action.getArgumentValue("DeviceName");
            // No field of the reply is checked, so the listener hears success whenever a response
            // arrives.
            listener.onDataReceived(null);
        }
    }

    @Override
    public void raiseError(int errCode, String errMsg) {
        if (listener != null) {
            listener.onFailed(errCode, errMsg);
        }
    }
}
