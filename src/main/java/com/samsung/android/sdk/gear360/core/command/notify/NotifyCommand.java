/*
 * Holds a notification from the device as a String payload under a command id. It sends no data
 * and ignores responses and errors, so its only use is handing the payload out through getPayload.
 * RecordingStatus maps recording states to integer codes, with -1 for UNKNOWN.
 */
package com.samsung.android.sdk.gear360.core.command.notify;

import com.samsung.android.sdk.gear360.core.command.AbstractCommand;
import com.samsung.android.sdk.gear360.core.command.CommandId;

public class NotifyCommand extends AbstractCommand {

    public enum RecordingStatus {
        RECORDING(0),
        PAUSE(1),
        RESUME(2),
        UNKNOWN(-1);

        private int status;

        private RecordingStatus(int status) {
            this.status = status;
        }

        final int getStatus() {
            return this.status;
        }
    }

    private String payload;

    /**
     * param must be a String or null, or the cast throws ClassCastException.
     */
    public NotifyCommand(CommandId commandId, Object param) {
        super(commandId, param);
        payload = (String) param;
    }

    @Override
    public void raiseResponse(Object object) {

    }

    @Override
    public void raiseError(int errorCode, String errorMessage) {

    }

    @Override
    public Object getSendData() {
        return null;
    }

    public final String getPayload() {
        return payload;
    }

}
