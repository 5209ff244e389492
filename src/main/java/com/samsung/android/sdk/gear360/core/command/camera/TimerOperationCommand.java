/*
 * Sends a timer start or stop request, with the operation value chosen from the command ID passed
 * at construction. Success is reported without reading the reply: raiseResponse always hands the
 * listener null. Failures arrive only through raiseError, which forwards the code and message
 * unchanged.
 */
package com.samsung.android.sdk.gear360.core.command.camera;

import com.samsung.android.sdk.gear360.core.command.AbstractCommand;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.data.TimerOperation;

import java.util.HashMap;

public class TimerOperationCommand extends AbstractCommand {

    /** Listener to notify Result */
    private CommandListener<Integer> listener;

    /** Log Tag */
    private static final String TAG = TimerOperationCommand.class.getSimpleName();

    public TimerOperationCommand(CommandId commandId, CommandListener<Integer> listener) {
        super(commandId);
        this.listener = listener;
    }

    @Override
    public Object getSendData() {
        HashMap<String, String> args = new HashMap<String, String>();

        args.put("ActionType", "X_TimerlOperation");

        // Any other command ID leaves OperationValue out, and the request carries only the action
        // type.
        if (mCommandId == CommandId.START_TIMER_REQUEST_PHONE_CAMERA) {
            args.put("OperationValue", TimerOperation.START.getValue());
        } else if (mCommandId == CommandId.STOP_TIMER_REQUEST_PHONE_CAMERA) {
            args.put("OperationValue", TimerOperation.STOP.getValue());
        }

        return args;
    }

    @Override
    public void raiseResponse(Object data) {
        if (listener != null) {
            // The reply data is not inspected. The Integer listener always receives null on
            // success and must accept a null value.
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
