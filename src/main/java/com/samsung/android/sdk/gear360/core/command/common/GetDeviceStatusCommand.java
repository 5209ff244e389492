/*
 * Asks the camera for its device status, sending an OperationState value as the StateEvent
 * argument. The ErrorCodeValue in the reply becomes success or failure on a listener that carries
 * no payload. The parsed code is stored with setResultCode before the listener is called.
 */
package com.samsung.android.sdk.gear360.core.command.common;

import com.samsung.android.sdk.gear360.core.command.AbstractCommand;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.data.OperationState;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.HashMap;

import org.cybergarage.upnp.Action;

/**
 * <p>GetDeviceStatusCommand class to check status of Gear 360.</p>
 */
public class GetDeviceStatusCommand extends AbstractCommand {

    private static final String TAG = GetDeviceStatusCommand.class.getSimpleName();

    private CommandListener<Void> listener;
    private OperationState operationState;

    public GetDeviceStatusCommand(CommandId id, CommandListener<Void> listener, Object... values) {
        super(id);

        // The first vararg must be an OperationState. An empty array throws
        // ArrayIndexOutOfBoundsException and any other type throws ClassCastException, both at
        // construction time.
        operationState = (OperationState) values[0];
        this.listener = listener;
    }

    @Override
    public Object getSendData() {
        HashMap<String, String> actionMap = new HashMap<>();
        actionMap.put("ActionType", "X_GetDeviceStatus");
        // OperationStateCommand sends this same StateEvent argument, but under a different action
        // type.
        actionMap.put("StateEvent", operationState.getValue());

        return actionMap;
    }

    @Override
    public void raiseResponse(Object data) {
        if (listener == null) {
            return;
        }

        Action act = (Action) data;
        String errCode = act.getArgumentValue("ErrorCodeValue");
        int code = Integer.parseInt(errCode);
        // Recorded on the base command for both outcomes, before the listener runs.
        setResultCode(code);

        // 100 means success
        if(code == 100){
            listener.onDataReceived(null);
            return;
        }else{
            Debug.error(TAG, "GetDeviceStatusCommand returns error : " + code);
            // Unlike the other commands here, the camera's own code is forwarded. For example,
            // ErrorCodeValue "101" becomes onFailed(101, ...).
            listener.onFailed(code, "GetDeviceStatusCommand failed");
        }
    }

    @Override
    public void raiseError(int errCode, String errMsg) {
        if (listener != null) {
            listener.onFailed(errCode, errMsg);
        }
    }

}
